/*
 * Packs each request from its static entry points into a message object, tags it with a
 * MessageIndex code and sends it through the stored Handler, so the handler's thread does the work
 * instead of the caller's thread. init must run first: every entry point dereferences mHandler and
 * throws NullPointerException while it is null. Each request is only queued and returns at once
 * with no result.
 */
package com.selvodex.jni;

import android.os.Handler;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PWJNIHelper {

    
	private static Handler mHandler = null;
    private static Cocos2dxHelper.Cocos2dxHelperListener sCocos2dxHelperListener = null;
	
	public static void init(Handler handler, Cocos2dxHelper.Cocos2dxHelperListener pCocos2dxHelperListener) {
		mHandler = handler;		
		sCocos2dxHelperListener = pCocos2dxHelperListener;
	}
	
	/**
	 * The int callback handle is copied unchanged into the message; the receiving handler decides
	 * when to call it.
	 */
	private static void showAlertDialog(String title, String content, String confirmDesc, String cancelDesc, int confirmCallBack) {
	   	Message msg = mHandler.obtainMessage();
    	msg.what = MessageIndex.SHOW_ALERTDIALOG;
    	DialogMessage dialogMessage = new DialogMessage();
    	dialogMessage.title = title;
    	dialogMessage.content = content;
    	dialogMessage.confirmDesc = confirmDesc;
    	dialogMessage.cancelDesc = cancelDesc;
    	dialogMessage.confirmCallBack = confirmCallBack;
    	msg.obj = dialogMessage;
    	msg.sendToTarget();
	}
	
    private static void SLogin(int loginCallBack) {
    	Message msg = mHandler.obtainMessage();
    	msg.what = MessageIndex.S_LOGIN;
    	LoginMessage loginMessage = new LoginMessage();
    	loginMessage.loginCallBack = loginCallBack;
    	msg.obj = loginMessage;
    	msg.sendToTarget();
    }
    
    private static void SPay(String je, String mark, String productName, int payCallBack) {
    	Message msg = mHandler.obtainMessage();
    	msg.what = MessageIndex.S_PAY;
    	PayMessage payMessage = new PayMessage();
    	// The decimal string is parsed here, so "30" arrives as 30; a non-numeric string throws
    	// NumberFormatException before any message is sent.
    	payMessage.je = Integer.parseInt(je);
    	payMessage.mark = mark;
    	payMessage.productName = productName;
    	payMessage.payCallBack = payCallBack;
    	msg.obj = payMessage;
    	msg.sendToTarget();
    }
    
    private static void SSetServer(String sid) {
    	Message msg = mHandler.obtainMessage();
    	msg.what = MessageIndex.S_SERVER;
    	ServerMessage serverMessage = new ServerMessage();
    	serverMessage.serverId = sid;
    	msg.obj = serverMessage;
    	msg.sendToTarget();
    }

}
