/*
 * Holds one alert dialog's texts and its confirm-button Lua callback handle.
 */
package com.selvodex.jni;

public class DialogMessage {
	public String title;
	public String content;
	public String confirmDesc;
	public String cancelDesc;
	public int  confirmCallBack;
}
