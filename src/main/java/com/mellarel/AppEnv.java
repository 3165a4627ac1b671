/*
 * Holds one app-wide constant, the integer version code, currently set to 100.
 */
package com.mellarel;

public class AppEnv {
    // 每次升级请更新版本号
    public static final int VERSION_CODE = 100;
}
