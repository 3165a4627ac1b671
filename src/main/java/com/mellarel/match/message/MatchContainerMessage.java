/*
 * Untyped payload paired with a kind tag, so receivers can switch on the tag.
 */
package com.mellarel.match.message;

public class MatchContainerMessage {

	public static enum TYPE {
		MATCH, PUBLISH, CREATE_ACTIVE,SELECT_THEME
	}

	public Object data;

	public TYPE type;

}
