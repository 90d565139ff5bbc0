/*
 * Stand-in for the billing and sign-in SDK's OperateCenterConfig: the SDK is not rebuilt here. It
 * keeps what the builder is given, so that the stand-in OperateCenter can log it.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * Keeps the Builder's settings only so toString can print them. The Builder fills one config
 * object, and build returns that same object each time it is called.
 */
public class OperateCenterConfig {
	public enum PopLogoStyle { POPLOGOSTYLE_ONE }

	public enum PopWinPosition { POS_LEFT }

	private String mGameKey;
	private boolean mDebugEnabled;
	private int mOrientation;
	private boolean mSupportExcess;
	private PopLogoStyle mPopLogoStyle;
	private PopWinPosition mPopWinPosition;

	@Override
	public String toString() {
		return "gameKey=" + mGameKey + " debug=" + mDebugEnabled + " orientation=" + mOrientation
				+ " supportExcess=" + mSupportExcess + " " + mPopLogoStyle + " " + mPopWinPosition;
	}

	public static class Builder {
		private final OperateCenterConfig mConfig = new OperateCenterConfig();

		public Builder(Context context) {
		}

		public Builder setGameKey(String gameKey) {
			mConfig.mGameKey = gameKey;
			return this;
		}

		public Builder setDebugEnabled(boolean debugEnabled) {
			mConfig.mDebugEnabled = debugEnabled;
			return this;
		}

		public Builder setOrientation(int orientation) {
			mConfig.mOrientation = orientation;
			return this;
		}

		public Builder setSupportExcess(boolean supportExcess) {
			mConfig.mSupportExcess = supportExcess;
			return this;
		}

		public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
			mConfig.mPopLogoStyle = popLogoStyle;
			return this;
		}

		public Builder setPopWinPosition(PopWinPosition popWinPosition) {
			mConfig.mPopWinPosition = popWinPosition;
			return this;
		}

		public OperateCenterConfig build() {
			return mConfig;
		}
	}
}
