/*
 * Reads share settings from an XML resource, registers them with ShareSDK, and sends share
 * requests to a named platform. joinShare parses the stream through pullDevInfo, initialises
 * MobSDK when both key and secret are present, then registers each platform's attribute map. Both
 * share overloads first run getSharePlatform, then look the platform up by name and share
 * info.shareParams(). sendImageToWechat works on its own, starting a fixed external activity with
 * the file as the send stream.
 */
package com.lanbelio.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.view.WebViewUtils;
import com.lanbelio.view.webpage.IWebPageClient;
import com.lanbelio.view.webpage.ShareInfo;
import com.mob.MobSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ShareUtils {
	public static final String TAG = "ShareUtils";
	private static String app_id;

	public static void sendImageToWechat(File file) {
		Intent intent = new Intent();
		ComponentName com = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(com);
		// The context from AndroidBaseLibrary need not be an Activity, and starting an activity
		// from a non-Activity context requires the new-task flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		AndroidBaseLibrary.getContext().startActivity(intent);
	}

	/** 初始化ShareSDK */
	private static void initShareSDK(Context c, String appKey, String appSecret) {
		MobSDK.init(c,appKey, appSecret);
	}

	/** 设置分享参数 */
	private static void shareParams(HashMap<String, HashMap<String, Object>> infoMap) {
		// Keys are ShareSDK platform names such as QQ.NAME, and values are the attribute maps read
		// from that platform's tag.
		for (Map.Entry<String, HashMap<String, Object>> entry : infoMap.entrySet()) {
			ShareSDK.setPlatformDevInfo(entry.getKey(), entry.getValue());
		}

	}

	/**
	 * 根据资源路径读取并解析对应的XML文件，初始化ShareSDK并设置各平台信息
	 */
	public static void joinShare(String activityName, Context context) {
		// Class.getResourceAsStream resolves a relative path against the context class's package,
		// and a path starting with '/' from the classpath root.
		MobSDKInfo sdkInfo = pullDevInfo(context.getClass().getResourceAsStream(activityName));
		if (sdkInfo != null) {
			// Without both values MobSDK is not initialised, but the platform info is still
			// registered below.
			if (!TextUtils.isEmpty(sdkInfo.getAppKey()) && !TextUtils.isEmpty(sdkInfo.getAppSecret())) {
				// 初始化sharesdk的appid与appkey
				initShareSDK(context, sdkInfo.getAppKey(), sdkInfo.getAppSecret());
			}
			if (sdkInfo.getDevInfoMap() != null) {
				// 设置各个平台的appid，appkey等信息
				shareParams(sdkInfo.getDevInfoMap());
			}
		}
	}

	/**
	 * 根据资源路径解析对应的XML文件，获取appkey
	 */
	private static String getAppKey(String activityName, Context context) {
		// Stays empty when the XML has no appKey element or its text is empty.
		String app_key = "";
		MobSDKInfo sdkInfo = pullDevInfo(context.getClass().getResourceAsStream(activityName));
		if (sdkInfo != null) {
			if (!TextUtils.isEmpty(sdkInfo.getAppKey())) {
				app_key = sdkInfo.getAppKey();
			}
		}
		return app_key;
	}

	/**
	 * Must run while the parser sits on the START_TAG, before next() moves on. For example, <QQ
	 * AppId="1" AppKey="x"/> gives {AppId=1, AppKey=x}, with every value kept as a String.
	 */
	private static HashMap<String, Object> getDevInfoMap(XmlPullParser xpp) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		int count = xpp.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String key = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);
			map.put(key, value);
		}
		return map;
	}
	
   /**
    * 解析对应的XML文件
    */
	private static MobSDKInfo pullDevInfo(InputStream is) {
		// Expects appKey and appSecret elements whose text is read, and platform elements whose
		// attributes hold the settings. Unknown tags are skipped, and a repeated tag overwrites
		// the earlier entry.
		HashMap<String, HashMap<String, Object>> infoMap = new HashMap<String, HashMap<String, Object>>();
		String appkey = null;
		String appSecret = null;
		try {
			// 使用Pull解析器解析xml文件
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			int event = xpp.getEventType();
			//循环遍历xml
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if("appKey".equals(xpp.getName())){
						// nextText leaves the parser on the matching end tag, so the next() at the
						// bottom of the loop steps past it.
						appkey = xpp.nextText();
					}else if("appSecret".equals(xpp.getName())){
						appSecret = xpp.nextText();
					}else{
						// Tag names match case-sensitively, and the map key is the ShareSDK NAME
						// constant rather than the tag text.
						if ("QQ".equals(xpp.getName())) {
							//添加QQ平台的参数
							infoMap.put(QQ.NAME, getDevInfoMap(xpp));
						} else if ("QZone".equals(xpp.getName())) {
							//添加QQ空间平台的参数
							infoMap.put(QZone.NAME, getDevInfoMap(xpp));
						} else if ("Wechat".equals(xpp.getName())) {
							//添加微信平台的参数
							infoMap.put(Wechat.NAME, getDevInfoMap(xpp));
						} else if ("WechatMoments".equals(xpp.getName())) {
							//添加微信朋友圈平台的参数
							infoMap.put(WechatMoments.NAME, getDevInfoMap(xpp));
						} else if ("SinaWeibo".equals(xpp.getName())) {
							//添加新浪微博平台的参数
							infoMap.put(SinaWeibo.NAME, getDevInfoMap(xpp));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = xpp.next();
			
			}

		} catch (Exception e) {
			// 解析失败时返回已解析到的信息
		} finally {
			// The stream is closed on success and on failure alike, and a failing close is
			// ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		// The result is built on every path, so it is never null. Fields not found stay null, and
		// the map may be empty or partial.
		MobSDKInfo sdkInfo = new MobSDKInfo(appkey, appSecret, infoMap);
		return sdkInfo;
	}
	

	public static void share(Context context, final ShareInfo info, PlatformActionListener listener) {
		// This only warns. The share below is still attempted.
		getSharePlatform(context, info);
		Platform platform = ShareSDK.getPlatform(info.getPlatform());
		// An unknown platform name returns without sharing and without calling the listener.
		if (platform != null) {
			if (listener != null) {
				platform.setPlatformActionListener(listener);
			}
			platform.share(info.shareParams());
		}
	}

	/**
	 * 分享并把结果回调给iWebPageClient
	 */
	public static void share(Context context, final ShareInfo info, final IWebPageClient iWebPageClient) {
		getSharePlatform(context, info);
		Platform platform = ShareSDK.getPlatform(info.getPlatform());
		if (platform != null) {
			// Each outcome goes to iWebPageClient. With a null client the share still runs, but
			// its results are dropped, and the int action code is not passed on.
			PlatformActionListener listener = new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
					if (null != iWebPageClient) {
						iWebPageClient.shareSuccess(platform);
					}

				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable) {
					if (null != iWebPageClient) {

						iWebPageClient.shareFailure(platform, throwable);
					}

				}

				@Override
				public void onCancel(Platform platform, int i) {
					if (null != iWebPageClient) {

						iWebPageClient.shareCancel(platform);
					}
				}
			};
			platform.setPlatformActionListener(listener);
			platform.share(info.shareParams());
		}
	}

	/**
	 * 检查是否安装微信,如果没有安装微信就提示安装
	 */
	private static void getSharePlatform(Context context, ShareInfo info){
		// A null info or an empty platform name skips the check.
		if (info != null && !TextUtils.isEmpty(info.getPlatform())) {
			if (info.getPlatform().equals(Wechat.NAME) || info.getPlatform().equals(WechatMoments.NAME)) {
				if (!WebViewUtils.isWeixinAvilible(context)) {
					Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
