/*
 * Untyped payload with a two-value kind tag for receivers to switch on.
 */
package com.mellarel.match.message;

public class MatchMessage {

	public static enum TYPE {
		MATCH, CREATE_ACTIVE
	}

	public Object data;

	public TYPE type;
}
