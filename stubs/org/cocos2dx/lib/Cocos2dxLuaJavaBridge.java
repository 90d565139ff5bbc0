/*
 * Stand-in for the Cocos2d-x engine's Lua bridge: the engine is not rebuilt here and there is no
 * Lua. Each call logs the Lua function handle and what Lua would get.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		// In Cocos2d-x this method is native, calls the Lua function and returns an int; here it
		// only logs.
		Log.d(TAG, "call " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.d(TAG, "release " + luaFunctionId);
	}
}
