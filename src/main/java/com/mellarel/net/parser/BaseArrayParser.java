/*
 * Parses the shared ec, em and data envelope. A data array goes to parserData; any other data goes
 * to paserObjData.
 */
package com.mellarel.net.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseArrayParser {
	public JSONArray data;
	public String em;
	public int ec;

	public void parser(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			em = jsonObject.optString("em", null);
			ec = jsonObject.optInt("ec", 0);
			data = jsonObject.optJSONArray("data");
			if (data != null) {
				parserData(data);
			} else {
				// If data is missing or not an object either, paserObjData receives null.
				JSONObject jOb = jsonObject.optJSONObject("data");
				paserObjData(jOb);
			}
		} catch (JSONException e) {
			// Malformed JSON is reported as ec 1 with a fixed message, and parserData still runs,
			// on an empty array.
			em = "请求失败";
			ec = 1;
			data = new JSONArray();
			parserData(data);
		}
	}

	public abstract void parserData(JSONArray dataArr);

	public void paserObjData(JSONObject dataObj){
		
	}
}
