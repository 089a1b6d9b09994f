/*
 * Wraps the LinkedME deep-link library behind a lazily created singleton. init is given a Context,
 * and startSession, called from activities other than SplashActivity, registers a callback from
 * createSessionCallback together with the activity's intent data. onNewIntent swaps in a new
 * intent and notifies the stored callback. The callback reads the link properties and, when custom
 * data is present, opens MainActivity with the "link" entry. linkedMe and sessionCallback are set
 * only in startSession, so registerCloseListener and the callback step in onNewIntent do nothing
 * until a session has been started.
 */
package com.aldator.timiclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.callback.LMReferralCloseListener;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.SplashActivity;

import java.util.HashMap;

public class DeepLinkManager {

	private com.microquation.linkedme.android.callback.a_2 sessionCallback;
	private LinkedME linkedMe;
	
	/**
	 * volatile is needed for double-checked locking, because without it another thread could see a
	 * reference to an instance that is not fully constructed.
	 */
	private volatile static DeepLinkManager sInstance;
	
	public static DeepLinkManager getInstance() {
		// The outer check skips the lock once the instance exists. The inner check, inside the
		// lock, stops two threads that both saw null from each creating an instance.
		if(sInstance == null) {
			synchronized(DeepLinkManager.class) {
				if(sInstance == null) {
					sInstance = new DeepLinkManager();
				}
			}
		}
		
		return sInstance;
	}
	
	private DeepLinkManager() {
		
	}
	
	public final void init(Context context) {
		try {
			LinkedME.a(context);
		}
		catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	public final void startSession(final Activity activity) {
		try {
			// A SplashActivity never starts a session; only later activities do.
			if(activity instanceof SplashActivity == false) {
				if (!LinkedME.a().g()) {
					linkedMe = LinkedME.a();
					// Kept in a field so onNewIntent can reach it later, and each new session
					// replaces the previous callback.
					sessionCallback = createSessionCallback(activity);
					// getData() is null when the activity was not opened from a link, and that
					// null is passed through as is.
					linkedMe.a(sessionCallback,activity.getIntent().getData(), activity);
				}
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
    public final void registerCloseListener () {
    	if(linkedMe != null) {
	        linkedMe.a(new LMReferralCloseListener() {
	            @Override
	            public void onCloseFinish() {
	            	
	            }			
			});
    	}
    }
    
	public final void onNewIntent(BaseActivity activity,Intent intent) {
		if (sessionCallback != null) {
			sessionCallback.a();
		}	
		
		// setIntent makes later getIntent() calls in the activity return this intent rather than
		// the one that first launched it.
		activity.setIntent(intent);
	}
	
	public final com.microquation.linkedme.android.callback.a_2 createSessionCallback(final Activity activity) {
		return new com.microquation.linkedme.android.callback.a_2() {

			@Override
			public void a(@Nullable LMUniversalObject lmUniversalObject,
					@Nullable LinkProperties linkProperties,
					@Nullable com.microquation.linkedme.android.referral.b error) {
				String link = null;	
				String customData = null;
				boolean matchDeferred = false;
				
				// Values are read only when there is no error and properties exist; otherwise link
				// and customData stay null and nothing is opened.
				if (error == null && linkProperties != null) {				
					try {
						HashMap<String, String> map = linkProperties.a();
						customData = linkProperties.b();
						// HashMap.get returns null when there is no "link" key.
						link = map.get("link");				
						matchDeferred = linkProperties.c();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(!TextUtils.isEmpty(customData) && matchDeferred){
				}
				
				// 有自定义数据时跳转到链接
				if (!TextUtils.isEmpty(customData)) {
					// link may still be null here, for example when custom data came without a
					// "link" entry, and it is passed to MainActivity.invoke unchanged.
					MainActivity.invoke(activity, link);
				}
			}
			
		};
	}
}
