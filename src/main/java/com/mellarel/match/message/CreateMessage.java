/*
 * Holds one untyped value plus a tag naming which activity field it fills.
 */
package com.mellarel.match.message;

public class CreateMessage {
	
	public static enum TYPE {
		THEME, DESC, ADDRESS, TIME,TAG
	}
	
	public Object data;
	public TYPE type;

}
