// Stand-in for Baidu Frontia (a social sharing service): what is shared.
package com.baidu.frontia.api;

import android.graphics.Bitmap;

public class FrontiaSocialShareContent {
	private String mTitle;
	private String mContent;
	private String mLinkUrl;
	private Bitmap mImageData;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}

	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	/**
	 * This stub keeps the image but never passes it on to the share; Frontia can share it.
	 */
	public void setImageData(Bitmap imageData) {
		mImageData = imageData;
	}
}
