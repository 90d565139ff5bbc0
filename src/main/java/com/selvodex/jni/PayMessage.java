/*
 * Holds one payment request's je, mark, product name and Lua callback handle.
 */
package com.selvodex.jni;

public class PayMessage {
	public int je;
	public String mark;
	public String productName;
	public int payCallBack;
}
