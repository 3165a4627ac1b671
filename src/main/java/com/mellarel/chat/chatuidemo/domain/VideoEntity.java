/*
 * Plain record describing one video file, with public mutable fields and no behavior.
 */
package com.mellarel.chat.chatuidemo.domain;

public class VideoEntity {
    public int ID;
    public String title;
    /** File path */
    public String filePath;
    public int duration;
    public int size;
}
