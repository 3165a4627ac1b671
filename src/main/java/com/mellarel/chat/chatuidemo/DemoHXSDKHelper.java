/*
 * Extends the chat helper with an in-memory contact map, which logout drops, and a static hook
 * that parses a pushed activity message and stores it in the local database.
 */
package com.mellarel.chat.chatuidemo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.mellarel.chat.applib.controller.HXSDKHelper;
import com.mellarel.chat.chatuidemo.domain.User;
import com.mellarel.dao.PushActive;
import com.mellarel.dao.PushDB;
import com.mellarel.dao.parser.ActivePushParser;

import java.util.Map;

/**
 * 本应用的聊天帮助类：好友列表放在内存里，"yota"推送的活动存进PushDB。
 */
public class DemoHXSDKHelper extends HXSDKHelper {

    // 内存中的好友列表
    private Map<String, User> contactList;

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    @Override
    public void logout(EMCallBack callback) {
        // The map is cleared before the base logout runs, so the contacts are gone even if the
        // chat-server logout fails.
        contactList = null;
        super.logout(callback);
    }

    /**
     * 活动推送消息：消息文字是活动的JSON，解析后存入本地数据库
     */
    public static void addPushActiveMessage(EMMessage message) {
        // The body must be a text message whose string is the activity JSON. Parsing and saving
        // run on the caller's thread.
        PushActive active = ActivePushParser.parserPush(message.getBody().getMessage());
        PushDB.getInstance().saveActive(active);
    }
}
