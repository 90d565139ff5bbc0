/*
 * Stand-in for the billing and sign-in SDK's User: the SDK is not rebuilt here.
 */
package cn.m4399.operate;

public class User {
	private final String mUid;
	private final String mState;

	public User(String uid, String state) {
		mUid = uid;
		mState = state;
	}

	public String getUid() {
		return mUid;
	}

	public String getState() {
		return mState;
	}
}
