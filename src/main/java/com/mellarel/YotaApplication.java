/*
 * Keeps the Application object and its context in static fields, both set in onCreate, and builds
 * the chat helper that the setters and logout pass their calls to. Callers reach it through
 * getInstance or getContext, which return null until onCreate has run. Each instance method relies
 * on hxSDKHelper, which exists only once onCreate has created it.
 */
package com.mellarel;

import android.app.Application;
import android.content.Context;

import com.easemob.EMCallBack;
import com.mellarel.chat.chatuidemo.DemoHXSDKHelper;
import com.mellarel.chat.chatuidemo.domain.User;

import java.util.Map;

/**
 * 应用入口：全局context，启动时初始化聊天帮助类。
 */
public class YotaApplication extends Application {

    private static Context applicationContext;
    private static YotaApplication instance;

    // 当前用户的昵称（更新到聊天服务器用）
    public static String currentUserNick = "";

    private DemoHXSDKHelper hxSDKHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application itself serves as the context, so holding it in a static field lasts for
        // the whole process and keeps no activity alive.
        applicationContext = this;
        instance = this;
        hxSDKHelper = new DemoHXSDKHelper();
        // onInit may start an automatic chat login from the saved id and password, so the helper
        // has to exist before any screen uses it.
        hxSDKHelper.onInit(applicationContext);
    }

    public static YotaApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return applicationContext;
    }

    /**
     * 设置聊天的用户名（保存在偏好设置里）
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置聊天的密码（保存在偏好设置里）
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 设置内存中的好友列表
     */
    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    /**
     * 登出聊天
     */
    public void logout(EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
    }
}
