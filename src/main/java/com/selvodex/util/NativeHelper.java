package com.selvodex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Device and network queries for native code. init must run first, or sContext and handler stay
 * null.
 */
public class NativeHelper {


    private static Context sContext = null;
    private static Handler handler = null;

    public static void init(Context pContext, Handler handl) {
        sContext = pContext;
        handler = handl;
    }
    
   /**
     * @brief 打开指定URL
     */
    public static void openURL(String url){
        // Names the stock browser activity explicitly. If that activity is absent, any app that
        // views the link opens it.
        Intent it = new Intent("android.intent.action.VIEW",Uri.parse(url));
		it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try {
			sContext.startActivity(it);
		} catch (ActivityNotFoundException e) {
			it.setComponent(null);
			sContext.startActivity(it);
		}
    }
    
   /**
     * @return 获取OpenUDID
     */
	 public static String getOpenUDID() {
		    final TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		    // Concatenating with "" turns a null ID into the text "null", so hashCode is never
		    // called on null. Without the phone permission both count as null.
		    String tmDevice = "null", tmSerial = "null";
		    try {
		        tmDevice = "" + tm.getDeviceId(); 
		        tmSerial = "" + tm.getSimSerialNumber(); 
		    } catch (SecurityException e) {
		    }
		    final String androidId = "" + Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
		    // The androidId hash forms the high 64 bits. The device ID hash is shifted into the
		    // upper half of the low 64 bits and OR'ed with the SIM serial hash, taken unsigned.
		    UUID deviceUuid = new UUID(androidId.hashCode(), 
		                ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL)
		    );  
		    // The same three IDs always give the same 32-character hex result.
		    return md5(deviceUuid.toString());
	}
	 /**
     * @return 获取设备型号
     */
	public static String getDeviceName(){
	  	return Build.MODEL;
	}
    
     /**
     * @return 获取系统版本
     */
	 public static String getSystemVersion(){
	  	return Build.VERSION.RELEASE;
	 }

     /**
     * @return 获取包名
     */
	public static String getPackageName(){
	  	return sContext.getPackageName();
	 }

    /**
     * Returns 32 lowercase hex digits, or "" if hashing fails.
     */
    public static String md5(String str) {
		byte[] b;
		String ret = "";
		try {
			b = str.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");  
			md.reset();
			md.update(b);
			for (byte c : md.digest()) {  
			     // %02x formats a Byte as unsigned with two digits, so -1 becomes "ff" and 10
			     // becomes "0a".
			     ret += String.format("%02x", c);  
			}
			ret = ret.toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return ret;
	}

    /**
	 * 获取联网状态
	 * @return -1无网络，1wifi，2:2G/3G
	 */
	public static int getNetworkState() {
		// Stays -1 when there is no manager, no active network, no connection, or a connected type
		// other than Wi-Fi or mobile.
		int state = -1;
		ConnectivityManager conMan = (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMan == null) {
			return state;
		}
		
		NetworkInfo infoWifiOr3G = conMan.getActiveNetworkInfo();
		
		if (null == infoWifiOr3G || !infoWifiOr3G.isConnected())
			return state;
		
		
		switch (infoWifiOr3G.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			state = 1;
			break;
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			state = 2;
			break;
		default:
			break;
		}
		
		return state;
	}
 
	/**
	 * 下载最新游戏包
	 * 
	 **/
	public static void downloadAPP(final String appURL){
		// Posted so UpdateManager is created and run on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				UpdateManager updateManager = new UpdateManager(sContext);//实例化对象
		    	updateManager.checkUpdateInfo(appURL); //进行版本更新
			}
		});
	}

	/**
	 * 拷贝 日志文件到/sdpcard 下
	 * 
	 **/
	public static void copyLuaErr() {
		// Copies luaError.log from the writable path to /sdcard/tdhaizeiDownload/. Returns quietly
		// if the log is missing or unreadable. The folder is made if it is absent.
		String dirPath = "/sdcard/";
        
       String curPath = Cocos2dxHelper.getCocos2dxWritablePath();
       
		String fileName = "luaError.log";
		
		File logFile = new File(curPath+"/"+fileName);
		
		if(!logFile.isFile() || !logFile.canRead()){
			return;
		}

		String basename = "tdhaizeiDownload/"+fileName;
		String destPath = dirPath + basename;

		File outputFile = new File(destPath);
		outputFile.getParentFile().mkdirs();

		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		// Only the buffer size. The loop still copies files larger than 2 MB in full.
		int bytesToCopy = 2097152; //2MB
		  try {
			inStream = new FileInputStream(logFile);
			outStream = new FileOutputStream(outputFile);
			byte[] buffer = new byte[bytesToCopy];
			int ins = 0;
			while ((ins = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, ins);
			}

			inStream.close();
			// Nulled after closing so finally does not close it a second time.
			inStream = null;
			outStream.flush();
			outStream.close();
			outStream = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
		    }
		  }
	}
}
