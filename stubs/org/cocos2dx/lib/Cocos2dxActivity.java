/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity: the engine is not rebuilt here. There is no
 * GL view and no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
	}

	/** With no GL thread, the runnable runs at once on the caller's thread. */
	@Override
	public void runOnGLThread(Runnable pRunnable) {
		// Cocos2d-x itself queues the runnable on its GL view's render thread.
		pRunnable.run();
	}
}
