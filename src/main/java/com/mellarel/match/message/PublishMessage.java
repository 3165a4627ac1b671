/*
 * Untyped object paired with a kind tag whose only value is UPDATE.
 */
package com.mellarel.match.message;

public class PublishMessage {

	public static enum TYPE {
		UPDATE
	}

	public TYPE type;

	public Object object;

}
