package com.umeng.socialize.media;

/**
 * Stand-in for the share SDK (not served by any registry): a web link to share.
 */
public class UMWeb {

	public final String url;
	public String title, description;
	public UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
