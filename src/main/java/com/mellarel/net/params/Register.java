/*
 * Plain holder of registration text fields and an avatar file, with no methods.
 */
package com.mellarel.net.params;

import java.io.File;

public class Register {
	public String username;
	public String password;
	public String email;
	public String sex;
	public String birthday;
	// 邀请码
	public String shareCode;
	public File avatar;
}
