/*
 * Holds one chat friend's username, nickname and grouping header; UserDao writes these three
 * values as the columns of its users table.
 */
package com.mellarel.chat.chatuidemo.domain;

/**
 * 聊天好友：用户名，昵称，以及按拼音首字母分组用的header
 */
public class User {
    private String username;
    private String nick;
    private String header;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
