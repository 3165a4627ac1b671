/*
 * Keeps the chat account's id and password in preferences so a login survives restarts, logs back
 * in to chat at startup from those values, and holds the notifier and a list of foreground
 * activities. The constructor stores each new instance in a static field, and getInstance returns
 * it; the field is null until a subclass is built. onInit must run before any id or password
 * getter or setter, because they all read appContext.
 */
package com.mellarel.chat.applib.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mellarel.chat.applib.model.HXNotifier;
import com.mellarel.util.LogUtil;
import com.mellarel.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信聊天的全局帮助类：保存登录的用户名和密码（偏好设置里，重启后仍在），通知，前台activity列表。
 * 由应用在启动时创建（子类DemoHXSDKHelper）并调用onInit。
 */
public class HXSDKHelper {
    private static final String KEY_HX_ID = "KEY_HX_ID";
    private static final String KEY_HX_PASSWORD = "KEY_HX_PASSWORD";

    private static HXSDKHelper me = null;

    protected Context appContext = null;

    protected HXNotifier notifier = null;

    // 前台的activity，最新的在最前
    private List<Activity> activityList = new ArrayList<Activity>();

    protected HXSDKHelper() {
        // The most recently built helper replaces any earlier one as the shared instance.
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /**
     * 初始化：记住应用的context，建好通知。上次登录过且没有登出时，像SDK一样自动登录聊天。
     */
    public synchronized boolean onInit(Context context) {
        // The application context is kept instead of the one passed in, so the helper never holds
        // on to an activity.
        appContext = context.getApplicationContext();
        notifier = new HXNotifier(appContext);
        // The current-user check skips the login when the SDK already has a signed-in user.
        if (isLogined() && EMChatManager.getInstance().getCurrentUser() == null) {
            EMChatManager.getInstance().login(getHXId(), getPassword(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    LogUtil.d("CRL", "聊天自动登录成功");
                }

                @Override
                public void onError(int code, String message) {
                    LogUtil.d("CRL", "聊天自动登录失败 " + message);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
        // Returns true whether or not the automatic login later succeeds; that result appears only
        // in the log.
        return true;
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    /**
     * 登录过聊天（用户名和密码都保存着）并且没有登出
     */
    public boolean isLogined() {
        // Both values must be non-empty. logout clears only the password, which makes this false
        // while the id stays saved.
        return !TextUtils.isEmpty(getHXId()) && !TextUtils.isEmpty(getPassword());
    }

    public void setHXId(String hxId) {
        PreferencesManager.getInstance(appContext).saveString(KEY_HX_ID, hxId);
    }

    public String getHXId() {
        return PreferencesManager.getInstance(appContext).getString(KEY_HX_ID, null);
    }

    public void setPassword(String password) {
        PreferencesManager.getInstance(appContext).saveString(KEY_HX_PASSWORD, password);
    }

    public String getPassword() {
        return PreferencesManager.getInstance(appContext).getString(KEY_HX_PASSWORD, null);
    }

    /**
     * 登出聊天：清掉保存的密码，isLogined()随之为false
     */
    public void logout(EMCallBack callback) {
        setPassword(null);
        EMChatManager.getInstance().logout(callback);
    }

    public void pushActivity(Activity activity) {
        // A duplicate is ignored, so an activity resumed again keeps its earlier position in the
        // list.
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }
}
