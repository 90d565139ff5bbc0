/*
 * Holds the Lua callback handle that receives one login request's result.
 */
package com.selvodex.jni;

public class LoginMessage {
	public int  loginCallBack;
}
