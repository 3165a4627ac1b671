/*
 * Plain holder of profile text fields, an avatar file and numbered image files, with no methods;
 * callers fill the public fields directly.
 */
package com.mellarel.net.params;

import java.io.File;

public class PersonBuild {
	public File avatar;
	public String nickname;
	// 学校
	public String school;
	// 生日
	public String birthday;
	// 公司
	public String company;
	// 家乡
	public String from;
	// 多媒体个性签名
	public String signature;
	// 一句话签名
	public String mini_signature;
	// 身高
	public String height;
	// 体重
	public String weight;

	/**
	 * The image slots here run from 0 to 5, one more than the five image strings kept by
	 * PersonInfo.
	 */
	public File image0;
	public File image1;
	public File image2;
	public File image3;
	public File image4;
	public File image5;
}
