// Stand-in for the Easemob chat SDK: the body of a text message.
package com.easemob.chat;

public class TextMessageBody {
	private final String mMessage;

	public TextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
