/*
 * Runs the game activity and bridges Lua requests to OperateCenter. onCreate hands mHandler to the
 * helper classes, and their messages arrive on mHandler. The handler dispatches each message by
 * its MessageIndex code to login, pay, setServer or showAlertDialog. SDK listener results are
 * posted to the GL thread with runOnGLThread, where the matching Lua function is called with a
 * string and then released. The static app field lets the static callbackLua method and the SDK
 * calls reach this instance.
 */
package com.selvodex.sanguo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.selvodex.jni.DialogMessage;
import com.selvodex.jni.LoginMessage;
import com.selvodex.jni.MessageIndex;
import com.selvodex.jni.PWJNIHelper;
import com.selvodex.jni.PayMessage;
import com.selvodex.jni.ServerMessage;
import com.selvodex.util.NativeHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SanGuoActivity extends Cocos2dxActivity{
	/**
	 * Set in onCreate. callbackLua and the SDK calls read it, so they need onCreate to have run
	 * first.
	 */
	static SanGuoActivity app = null;
	OperateCenter mOpeCenter;
	/**
	 * Created with no Looper, so it binds to the thread that constructs the activity, normally the
	 * main thread. The dialogs and SDK calls dispatched from here run on that thread.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Codes other than the four listed are ignored.
			switch (msg.what) {
			case MessageIndex.S_LOGIN:
				LoginMessage loginMessage = (LoginMessage)msg.obj;
				login(loginMessage.loginCallBack);
				break;
			case MessageIndex.S_PAY:
				PayMessage payMessage = (PayMessage)msg.obj;
				pay(payMessage.je, payMessage.mark, payMessage.productName, payMessage.payCallBack);
				break;
			case MessageIndex.S_SERVER:
				ServerMessage serverMessage = (ServerMessage)msg.obj;
				setServer(serverMessage.serverId);
				break;
            case MessageIndex.SHOW_ALERTDIALOG:
            	DialogMessage dialogMessage = (DialogMessage)msg.obj;
            	showAlertDialog(dialogMessage.title, dialogMessage.content, dialogMessage.confirmDesc, dialogMessage.cancelDesc, dialogMessage.confirmCallBack);
                break;
			}

		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initSDK, which passes app to OperateCenter.init.
        app = this;

        NativeHelper.init(this, mHandler);
        // The activity itself serves as the Cocos2dxHelperListener.
        PWJNIHelper.init(mHandler, this);
        
        initSDK();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// Releases the SDK before the superclass tears down the activity; this relies on initSDK
    	// having run in onCreate.
    	mOpeCenter.destroy();
        super.onDestroy();
    }
    
    protected void initSDK() {
		mOpeCenter = OperateCenter.getInstance();
		OperateCenterConfig mOpeConfig = new OperateCenterConfig.Builder(this)
				.setGameKey("YOUR_GAME_KEY").setDebugEnabled(false)
				.setOrientation(0)
				.setSupportExcess(true)
				.setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
				.setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT).build();
		mOpeCenter.setConfig(mOpeConfig);
		// A logout or account switch reported by the SDK leads to reStart, so play does not carry
		// on under the old account.
		mOpeCenter.init(app, new OperateCenter.OnInitGloabListener() {

			@Override
			public void onInitFinished(boolean isLogin, User userInfo) {
				assert (isLogin == mOpeCenter.isLogin());
			}

			@Override
			public void onUserAccountLogout(boolean fromUserCenter,
					int resultCode) {
				reStart();
			}

			@Override
			public void onSwitchUserAccountFinished(User userInfo) {
				reStart();
			}
		});
	}
    
	protected void reStart() {
		// Its single button ends the app's process outright.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("需要重新登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).create().show();
	}
    
	protected void login(final int loginCallBack) {
		mOpeCenter.login(app, new OperateCenter.OnLoginFinishedListener() {
			@Override
			public void onLoginFinished(boolean success, int resultCode,
					User userInfo) {
                // 0 means success and 1 failure; on failure uid and session stay empty strings.
                int ret = 0;
                String uid = "";
                String session = "";
                if(success == true){
                	uid = userInfo.getUid();
                	// The session string sent to Lua is the user's state value.
                	session = userInfo.getState();
                } else {
                	ret = 1;
                }
                postLogin(ret, uid, session, loginCallBack);
			}
           
		});
	}
	
	protected void postLogin(final int succ, final String uid, final String session, final int loginCallBack) {
    	// Runs on the GL thread, where the Lua bridge is called, rather than on the SDK listener's
    	// thread.
    	SanGuoActivity.this.runOnGLThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                	// Builds an object with the keys succ, uid and session; a failed login gives
                	// succ 1 with both strings empty.
                	JSONObject json = new JSONObject();
                	try {
						json.put("succ", succ);
						json.put("uid", uid);
						json.put("session", session);
					} catch (JSONException e) {
						Log.e("JSONException", e.toString());
					}
                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack, json.toString());
			        // Releasing right after the single call means each loginCallBack handle serves
			        // exactly one login result.
			        Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
                }
            });
	}
	
	public void onSwitchAccountButtonClicked(View view) {
		mOpeCenter.switchAccount(app, new OperateCenter.OnLoginFinishedListener() {

			@Override
			public void onLoginFinished(boolean success, int resultCode,
					User userInfo) {
				Log.d("XXXXXXXXXXX----------------", "ret");
			}
		});
	}
	
	protected void logout() {
		mOpeCenter.logout();
	}

	protected void quitGame(final int quitCallBack) {
		mOpeCenter.shouldQuitGame(app, new OperateCenter.OnQuitGameListener() {

			@Override
			public void onQuitGame(boolean shouldQuit) {
			}
		});
	}
	
	protected void setServer(String serverId) {
		// Passes the ID straight through with no checks.
		mOpeCenter.setServer(serverId);
	}

	protected void pay(int je, String mark, String productName, final int payCallBack) {
		// je goes to recharge as the int already parsed in PWJNIHelper.SPay.
		mOpeCenter.recharge(app, je,mark, productName,new OperateCenter.OnRechargeFinishedListener() {

			@Override
			public void onRechargeFinished(boolean success, int resultCode,
					String msg) {
				Log.d("XXXXXXXXXXX", "ret");
				// Every outcome reaches Lua: success maps to 0 and failure to 1.
				postPay(success ? 0 : 1, payCallBack);
			}
		});
	}
	
	protected void postPay(final int succ, final int payCallBack) {
    	SanGuoActivity.this.runOnGLThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                	// Lua receives the text "0" or "1", and the handle is released after this one
                	// call.
                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallBack, String.valueOf(succ));
			        Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallBack);
                }
            });
	}
	
	/**
	 * Only the confirm button reaches Lua; cancel just dismisses the dialog.
	 */
	protected void showAlertDialog(String title, String content, String confirmDesc, String cancelDesc, final int confirmCallBack) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(content).setNegativeButton(cancelDesc, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(confirmDesc, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							callbackLua("quit", confirmCallBack);
						}
					}).create().show();
	}
	
	/**
	 * Calls luaFunc once on the GL thread with the string "success", then releases it. Needs app
	 * to have been set by onCreate.
	 */
	public static void callbackLua (String tipInfo, final int luaFunc) {
		app.runOnGLThread(new Runnable() {
            @Override
            public void run() 
            {
            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "success");
    			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });
	}

}
