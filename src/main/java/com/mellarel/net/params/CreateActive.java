package com.mellarel.net.params;

/**
 * Fields for creating an activity, each held as a string.
 */
public class CreateActive {
	// 标题
	public String topic;
	// 描述
	public String desc;
	// 时间
	public String time;
	// 地点
	public String place;
	// 标签
	public String tags;
}
