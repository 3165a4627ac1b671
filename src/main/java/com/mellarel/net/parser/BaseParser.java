/*
 * Parses the shared ec, em and data envelope, then passes data to parserData, which receives null
 * when data is missing or not an object.
 */
package com.mellarel.net.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser {
	public JSONObject data;
	public String em;
	public int ec;

	public void parser(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			em = jsonObject.optString("em", null);
			ec = jsonObject.optInt("ec", 0);
			data = jsonObject.optJSONObject("data");
			parserData(data);
		} catch (JSONException e) {
			// Malformed JSON becomes ec 1 with a fixed message, and parserData still runs, on an
			// empty object.
			em = "请求失败";
			ec = 1;
			data = new JSONObject();
			parserData(data);
		}
	}

	public abstract void parserData(JSONObject data);
	
	public void syncParserData(String data){
		
	}
}
