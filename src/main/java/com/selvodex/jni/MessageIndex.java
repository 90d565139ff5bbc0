/*
 * Codes that tag each Handler message so the activity's handler picks its action.
 */
package com.selvodex.jni;

public class MessageIndex {
	public final static int SHOW_ALERTDIALOG = 0x0100;
	public final static int S_LOGIN = 0x1000;
	public final static int S_PAY = 0x1001;
	public final static int S_SERVER = 0x1002;
}
