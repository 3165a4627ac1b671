/*
 * Holds one PUSH_ACTIVE row: an id, eleven text fields describing the pushed item and its sender,
 * and two primitive fields, status and create_time. PushActiveDao maps the fields to columns 0 to
 * 13 in constructor order. The two primitives cannot be null and their columns are NOT NULL, so
 * every row has a value for both; an object built with the no-argument constructor holds 0 in
 * each.
 */
package com.mellarel.dao;

/**
 * Entity mapped to table PUSH_ACTIVE (greenDAO 1.3): an activity pushed by the "yota" chat user.
 */
public class PushActive {

    /**
     * Stays null until the row is inserted; PushActiveDao.updateKeyAfterInsert stores the row id
     * here.
     */
    private Long id;
    private String type;
    private String active_id;
    private String topic;
    /**
     * Stored as unparsed text; create_time is the numeric field.
     */
    private String time;
    private String place;
    private String desc;
    private String tags;
    /**
     * Primitive int, so an unset status is 0, and that 0 is what gets written.
     */
    private int status;
    private String nickname;
    private String username;
    private String uid;
    private String avatar;
    /**
     * Primitive long that is 0 unless set; PushActiveDao writes it on every insert or update.
     */
    private long create_time;

    public PushActive() {
    }

    public PushActive(Long id) {
        this.id = id;
    }

    /**
     * The parameter order equals the column order that PushActiveDao.readEntity reads.
     */
    public PushActive(Long id, String type, String active_id, String topic, String time, String place,
            String desc, String tags, int status, String nickname, String username, String uid,
            String avatar, long create_time) {
        this.id = id;
        this.type = type;
        this.active_id = active_id;
        this.topic = topic;
        this.time = time;
        this.place = place;
        this.desc = desc;
        this.tags = tags;
        this.status = status;
        this.nickname = nickname;
        this.username = username;
        this.uid = uid;
        this.avatar = avatar;
        this.create_time = create_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActive_id() {
        return active_id;
    }

    public void setActive_id(String active_id) {
        this.active_id = active_id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

}
