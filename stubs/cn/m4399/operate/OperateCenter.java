/*
 * Stand-in for the billing and sign-in SDK's OperateCenter: the SDK is not rebuilt here and no
 * server is reached. Each call logs what it got and answers its listener at once. No user is signed
 * in and nothing is paid unless a test's own call (testSignIn, testMarkPaid) says so.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.util.Log;

public class OperateCenter {
	private static final String TAG = "OperateCenter";
	private static OperateCenter sInstance = null;

	private OnInitGloabListener mInitListener;
	private User mUser = null;
	private boolean mPaid = false;

	public interface OnInitGloabListener {
		void onInitFinished(boolean isLogin, User userInfo);

		void onUserAccountLogout(boolean fromUserCenter, int resultCode);

		void onSwitchUserAccountFinished(User userInfo);
	}

	public interface OnLoginFinishedListener {
		void onLoginFinished(boolean success, int resultCode, User userInfo);
	}

	public interface OnQuitGameListener {
		void onQuitGame(boolean shouldQuit);
	}

	public interface OnRechargeFinishedListener {
		void onRechargeFinished(boolean success, int resultCode, String msg);
	}

	public static synchronized OperateCenter getInstance() {
		if (sInstance == null) {
			sInstance = new OperateCenter();
		}
		return sInstance;
	}

	/** For tests only: signs this user in, or signs out with null. */
	public void testSignIn(User user) {
		mUser = user;
	}

	/** For tests only: whether recharges from now on are paid. */
	public void testMarkPaid(boolean paid) {
		mPaid = paid;
	}

	public void setConfig(OperateCenterConfig config) {
		Log.d(TAG, "setConfig " + config);
	}

	public void init(Activity activity, OnInitGloabListener listener) {
		Log.d(TAG, "init " + activity.getPackageName());
		mInitListener = listener;
		listener.onInitFinished(isLogin(), mUser);
	}

	public boolean isLogin() {
		return mUser != null;
	}

	public void login(Activity activity, OnLoginFinishedListener listener) {
		Log.d(TAG, "login");
		listener.onLoginFinished(isLogin(), isLogin() ? 0 : 1, mUser);
	}

	/** A switch that ends with a signed-in user is reported to the init listener too. */
	public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
		Log.d(TAG, "switchAccount");
		listener.onLoginFinished(isLogin(), isLogin() ? 0 : 1, mUser);
		if (isLogin()) {
			mInitListener.onSwitchUserAccountFinished(mUser);
		}
	}

	public void logout() {
		Log.d(TAG, "logout");
		mUser = null;
		mInitListener.onUserAccountLogout(false, 0);
	}

	public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
		Log.d(TAG, "shouldQuitGame");
	}

	public void setServer(String serverId) {
		Log.d(TAG, "setServer " + serverId);
	}

	public void recharge(Activity activity, int je, String mark, String productName,
			OnRechargeFinishedListener listener) {
		Log.d(TAG, "recharge " + je + " " + mark + " " + productName);
		listener.onRechargeFinished(mPaid, mPaid ? 0 : 1, mPaid ? "paid" : "unpaid");
	}

	public void destroy() {
		Log.d(TAG, "destroy");
	}
}
