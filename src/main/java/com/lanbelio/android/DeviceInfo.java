/*
 * Reads device identifiers, network state and screen size through the context held by
 * AndroidBaseLibrary. The IP, MAC and IMEI getters first check their permission with
 * PermissionUtils.hasPermission and return null when it is missing. getNetworkType reduces the
 * active connection to a code: 0 for none or unknown, 1 for Wi-Fi, and 2, 3 or 4 for groups of
 * mobile radio types. The boolean connectivity helpers only compare that code.
 */
package com.lanbelio.android;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lanbelio.AndroidBaseLibrary;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * DeviceInfo
 */
@SuppressWarnings("JavaDoc")
public class DeviceInfo {

	public static final String TAG = "DeviceInfo";

    /**
     * 获取IP地址
     */
	public static String getIpAddress() 
	{
		if (!PermissionUtils.hasPermission(Manifest.permission.INTERNET))
		{
			return null;
		}
		else
		{	
			try 
			{
				// Returns the first non-loopback address in enumeration order, which may be IPv4
				// or IPv6. It returns null when there is none or when enumeration throws.
				for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) 
				{
					for (InetAddress addr : Collections.list(intf.getInetAddresses()))
					{
						if (!addr.isLoopbackAddress())
						{
							String ip = addr.getHostAddress();
							
							// IPv6 地址去掉 % 之后的网卡标识
							if(ip.contains(":"))
							{
								// An IPv6 address such as "fe80::1%wlan0" loses its scope suffix
								// and becomes "fe80::1"; IPv4 addresses contain no colon and pass
								// through unchanged.
								int indexOfComma = ip.indexOf('%');
								
								if(indexOfComma != -1)
								{
									ip = ip.substring(0, indexOfComma);								
								}
							}
							
							return ip;
						} 
					}
				}
			} 
			catch (Exception e) 
			{
	            e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress()
	{
		if (!PermissionUtils.hasPermission(Manifest.permission.ACCESS_WIFI_STATE))
		{
			return null;
		}
		else
		{			
			// Gets the manager from the application context. A null manager or null connection
			// info gives null.
			WifiManager wifi = (WifiManager) AndroidBaseLibrary.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
			if (wifi != null)
			{
			    WifiInfo info = wifi.getConnectionInfo();
			    
			    if (info != null)
			    {
			    	return info.getMacAddress();
			    }
			}
		}
		
		return null;
	}

	/**
	 * 返回imei号
	 */
	public static String getImei()
	{
		String deviceId = null;
		
		if(!PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE))
		{
			return null;
		}
		else
		{			
			TelephonyManager telephonyManager = ((TelephonyManager) AndroidBaseLibrary.getContext().getSystemService(Context.TELEPHONY_SERVICE));
			
			if(telephonyManager != null)
			{
				// Stays null when the telephony service is unavailable.
				deviceId = telephonyManager.getDeviceId();
			}
		}
		
		return deviceId;
	}
	
	public static String getAndroidId()
	{
	    // No permission check is made here; the value is read from secure settings.
	    return Settings.Secure.getString(AndroidBaseLibrary.getContext().getContentResolver(), 
	                   Settings.Secure.ANDROID_ID);
	}
	
    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable()
    {
        return DeviceInfo.getNetworkType() != 0;
    }
    
    /**
     * 判断网络是否是WIFI
     */
    public static boolean isWifiConnected()
    {
		return DeviceInfo.getNetworkType() == 1;
    }
    
    /**
     * 判断网络是否是移动网络
     */
    public static boolean isMobileConnected()
    {
		// Calls getNetworkType up to four times, and each call queries the system again.
		return DeviceInfo.getNetworkType() == 2 || 
		       DeviceInfo.getNetworkType() == 3 ||
		       DeviceInfo.getNetworkType() == 4 ||
		       DeviceInfo.getNetworkType() == 5;
    }
    
    /**
     * 获取网络类型
     */
    public static int getNetworkType()
    {
    	int netType = 0;
    	
    	// Without ACCESS_NETWORK_STATE the method reports 0 as if offline, so isNetworkAvailable
    	// returns false.
    	if(!PermissionUtils.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE))
		{
    		return netType;
		}
    	
        ConnectivityManager conMgr = (ConnectivityManager) AndroidBaseLibrary.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        
        // A network that is known but not available or not connected also counts as 0.
        if(info == null || !info.isAvailable() || !info.isConnected())
        {
        	return netType;
        }
        
        if(info.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            // Only reached for TYPE_MOBILE connections. For example, HSPAP maps to 3 and LTE to 4,
            // and any radio type not listed falls to default and gives 0.
            switch(((TelephonyManager) AndroidBaseLibrary.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType())
            {
            	case TelephonyManager.NETWORK_TYPE_EDGE:
            	case TelephonyManager.NETWORK_TYPE_GPRS:
            	case TelephonyManager.NETWORK_TYPE_CDMA:
            	case TelephonyManager.NETWORK_TYPE_1xRTT:
            	case TelephonyManager.NETWORK_TYPE_IDEN:
            	{
            		netType = 2;
            	}
            	break;
            	case TelephonyManager.NETWORK_TYPE_UMTS:
            	case TelephonyManager.NETWORK_TYPE_HSDPA:
            	case TelephonyManager.NETWORK_TYPE_HSPA:
            	case TelephonyManager.NETWORK_TYPE_EVDO_0:
            	case TelephonyManager.NETWORK_TYPE_EVDO_A:
            	case TelephonyManager.NETWORK_TYPE_EVDO_B:
            	case TelephonyManager.NETWORK_TYPE_HSUPA:
            	case TelephonyManager.NETWORK_TYPE_HSPAP:
            	case TelephonyManager.NETWORK_TYPE_EHRPD:
            	{
            		netType = 3;
            	}
            	break;
            	case TelephonyManager.NETWORK_TYPE_LTE:
            	{
            		netType = 4;
            	}
            	break;
            	default:
            	{
            		netType = 0;
            	}
            	break;
            }
        }
        else if(info.getType() == ConnectivityManager.TYPE_WIFI)
        {
        	// Connection types other than mobile and Wi-Fi keep the initial 0.
        	netType = 1;
        }
        
        return netType;    	
    }
    
    /**
     * 获取网络类型
     */
    public static String getNetworkTypeStr()
	{
		// Stays "MOBILE" when there is no active network; otherwise it becomes the type name
		// reported by NetworkInfo. No permission check is made first.
		String netType = "MOBILE";
		
    	ConnectivityManager conMgr = (ConnectivityManager)AndroidBaseLibrary.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        
        if(info != null)
        {
        	netType = info.getTypeName();
        }
        
        return netType;    	
	}

    /**
     * 获取手机屏幕分辨率
     */
    public static String getScreenSize()
    {
        WindowManager wm = (WindowManager) AndroidBaseLibrary.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Width comes first, giving for example "1080X1920".
        return String.format("%sX%s", outMetrics.widthPixels, outMetrics.heightPixels);
    }
}
