/*
 * Reads share text, title, description, picture and link from the data object into a ShareInfo,
 * which as a Parcelable can be passed through Android parcels.
 */
package com.mellarel.net.parser;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShareParser extends BaseParser {
	/**
	 * Stays null until a response with a data object is parsed.
	 */
	public ShareInfo share;

	@Override
	public void parserData(JSONObject data) {
		if (data != null) {
			share = new ShareInfo();
			// The JSON keys differ from the field names: simpleText feeds mText, title feeds
			// mTitle and pics feeds pic.
			share.mText = data.optString("simpleText");
			share.mTitle = data.optString("title");
			share.desc = data.optString("desc");
			share.pic = data.optString("pics");
			share.link = data.optString("link");
		}
	}

	public static class ShareInfo implements Parcelable {
		public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
			
			@Override
			public ShareInfo[] newArray(int size) {
				return new ShareInfo[size];
			}
			
			@Override
			public ShareInfo createFromParcel(Parcel source) {
				return new ShareInfo(source);
			}
		};
		
		public ShareInfo() {
			
		}
		
		/**
		 * Reads the strings in the same order writeToParcel writes them; changing one order
		 * without the other mixes up the fields.
		 */
		public ShareInfo(Parcel source) {
			mText = source.readString();
			mTitle = source.readString();
			desc = source.readString();
			pic = source.readString();
			link = source.readString();
		}
		
		@Override
		public int describeContents() {
			// 0 because no field holds a file descriptor.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(mText);
			parcel.writeString(mTitle);
			parcel.writeString(desc);
			parcel.writeString(pic);
			parcel.writeString(link);
		}
		
		public String mText;
		public String mTitle;
		public String desc;
		public String pic;
		public String link;
	}
}
