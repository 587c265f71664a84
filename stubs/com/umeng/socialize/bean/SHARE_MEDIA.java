package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK (not served by any registry): the platforms the app names, each with the
 * name that the share sheet shows as its title.
 */
public enum SHARE_MEDIA {
	QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博");

	public final String title;

	SHARE_MEDIA(String title) {
		this.title = title;
	}
}
