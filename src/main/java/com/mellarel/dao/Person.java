/*
 * Holds one PERSON row: the id assigned on insert plus the uid, username, nickname and avatar
 * strings. PersonDao fills it from cursor columns 0 to 4 in that order and reads the getters back
 * when binding inserts and updates.
 */
package com.mellarel.dao;

/**
 * Entity mapped to table PERSON (greenDAO 1.3): a user seen in the app, looked up by username.
 */
public class Person {

    /**
     * Stays null until the row is inserted; PersonDao.updateKeyAfterInsert then sets it to the
     * SQLite row id.
     */
    private Long id;
    private String uid;
    private String username;
    private String nickname;
    private String avatar;

    public Person() {
    }

    public Person(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order that PersonDao.readEntity reads.
     */
    public Person(Long id, String uid, String username, String nickname, String avatar) {
        this.id = id;
        this.uid = uid;
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
