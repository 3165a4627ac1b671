// Stand-in for Baidu Frontia (a social sharing service): holds the share targets' enum.
package com.baidu.frontia.api;

public class FrontiaAuthorization {
	public enum MediaType {
		WEIXIN, SINAWEIBO, QQFRIEND, QZONE, WEIXIN_TIMELINE, WEIXIN_FRIEND
	}
}
