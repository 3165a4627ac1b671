// Stand-in for the Easemob chat SDK: the SDK's entry point. Nothing to start in memory; it only
// records that the app's UI is ready.
package com.easemob.chat;

public class EMChat {
	private static final EMChat sInstance = new EMChat();

	private volatile boolean mAppInited;

	public static EMChat getInstance() {
		return sInstance;
	}

	/** 通知sdk，UI 已经初始化完毕 */
	public void setAppInited() {
		mAppInited = true;
	}
}
