/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the engine is not rebuilt here. It holds only
 * the members that the app uses.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
	private static String sCocos2dxWritablePath = null;

	public interface Cocos2dxHelperListener {
		void runOnGLThread(Runnable pRunnable);
	}

	/** The writable path is the app's files folder, known once the activity is created. */
	static void init(Context pContext) {
		// Cocos2d-x's init also sets up the engine's assets and audio; this one only records the
		// path.
		sCocos2dxWritablePath = pContext.getFilesDir().getAbsolutePath();
	}

	public static String getCocos2dxWritablePath() {
		return sCocos2dxWritablePath;
	}
}
