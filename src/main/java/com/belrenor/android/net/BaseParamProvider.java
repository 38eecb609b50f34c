/*
 * Builds the shared query string for requests from static fields that initParam fills from the
 * device, the wifi connection, stored preferences and app resources; call initParam first, or
 * getParam appends unset fields as "null".
 */
package com.belrenor.android.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.PhoneUtil;

public class BaseParamProvider {
	public static String couponVer;
	public static String mac;
	public static String devID;
	public static String personID;
	public static String getParam() {
		StringBuffer sb = new StringBuffer();
		// The devID key carries the wifi MAC address and the token key carries the result of
		// PhoneUtil.getIMEI.
		sb.append("devID=").append(mac);
		sb.append("&token=").append(devID);
		
		sb.append("&couponVer=").append(couponVer);
		if (personID != null) {
			sb.append("&personID=").append(personID);
		}
		return sb.toString();
	}

	public static void initParam(Context context) {
		devID = PhoneUtil.getIMEI(context);
		try{
            //获取wifi服务
            WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo=wifiManager.getConnectionInfo();
            mac=wifiInfo.getMacAddress();
       }catch(Exception ex){
           ex.printStackTrace();
       } 
		personID = SharePersistent.getPerference(context,"customer_id");
		
		couponVer = context.getResources().getString(R.string.versionname);
		
	}

}
