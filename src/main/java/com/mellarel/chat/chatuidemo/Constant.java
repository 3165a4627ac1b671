/*
 * Holds string keys shared across the chat UI: message attribute names that flag voice or video
 * calls, an account-removed marker, and usernames of fixed contact-list entries.
 */
package com.mellarel.chat.chatuidemo;

/**
 * 常量类
 *
 */
public class Constant {
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    // 账号已被移除
    public static final String ACCOUNT_REMOVED = "account_removed";
    // 新好友邀请
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";
    // 聊天室
    public static final String CHAT_ROOM = "item_chatroom";


}
