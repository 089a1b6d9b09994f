/*
 * Phone-binding screen built on the email-binding layout. initView relabels the field and hint for
 * a phone number and shows either the bound number or the binding benefit text. A receiver
 * registered for the phone bind-success action finishes the screen when the broadcast carries a
 * non-empty bindphone extra; onDestroy unregisters it.
 */
package com.aldator.timiclient.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.service.UserSession;

public class BindPhonelActiviy extends BaseActivity {

	private EditText bind_phone;
	private TextView tv_email_phone;
	private TextView tv_des;
	private MyBroadcastReciver reciver;
	private TextView tv_des1;
	private TextView tv_des2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and initView's layout choice both follow the session's mobile-verified flag.
		if(UserSession.getInstance().isUserMobileVerified()){
			setTitle("更换手机号");
		}else{
			setTitle("绑定手机号");
		}
		setContentView(R.layout.bind_email);
		initView();
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.abel.action.bindphonesuccess");
		reciver=new MyBroadcastReciver();
		registerReceiver(reciver, filter);
	}

	private void initView() {
		tv_email_phone=(TextView) findViewById(R.id.tv_email_phone);
		tv_email_phone.setText("手机号");
		// The shared layout's email field id is reused as the phone input.
		bind_phone=(EditText) findViewById(R.id.bind_email);
		tv_des=(TextView)findViewById(R.id.tv_des);
		tv_des1=(TextView)findViewById(R.id.tv_des1);
		tv_des2=(TextView)findViewById(R.id.tv_des2);
		bind_phone.setHint("请输入手机号");
		if(UserSession.getInstance().isUserMobileVerified()){
			tv_des.setVisibility(View.GONE);
			tv_des1.setText("现在绑定的手机号是:");
			tv_des2.setText(UserSession.getInstance().getUserMobile());
		}else{
			tv_des.setText("绑定手机号后可使用该手机号登录，找回密码。");
			// Unverified users see the benefit text and no current-number block.
			findViewById(R.id.ll_bindemail).setVisibility(View.GONE);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.abel.action.bindphonesuccess")) {
				String phone = intent.getStringExtra("bindphone");
				// Any non-empty value closes the screen.
				if (phone.length() > 0) {
					finish();
				}
			}
		}
	}
}
