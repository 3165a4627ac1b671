/*
 * Does nothing on the normal parse. On the synchronous path, when ec is 0 and data is an object,
 * it passes that object's JSON text and the file from Utils.getCityFile to Utils.saveFile.
 */
package com.mellarel.net.parser;

import com.mellarel.YotaApplication;
import com.mellarel.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCityParser extends BaseParser {
	@Override
	public void parserData(JSONObject data) {
	}

	@Override
	public void syncParserData(String str) {
		super.syncParserData(str);
		try {
			JSONObject jsonObject = new JSONObject(str);
			// A missing ec counts as 0, so a response without it still reaches the save step.
			int code = jsonObject.optInt("ec", 0);
			if (code == 0) {
				JSONObject resultObject = jsonObject.optJSONObject("data");
				if (resultObject != null) {
					File cityFile = Utils.getCityFile(YotaApplication.getContext());
					Utils.saveFile(resultObject.toString(), cityFile);
				}
			}
		} catch (JSONException e) {
			
		}
	}
}
