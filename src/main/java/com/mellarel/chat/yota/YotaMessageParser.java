/*
 * Extracts the "content" string from a JSON message and logs the error when the text cannot be
 * parsed.
 */
package com.mellarel.chat.yota;

import com.mellarel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YotaMessageParser {

    public static String getMessage(String message) {
        String data = null; //解析失败时为null

        try {
            JSONObject jData = new JSONObject(message);

            //读取type (未使用)
            jData.optString("type", "");

            //取content对应的值
            data = jData.optString("content", "");

        } catch (JSONException ex) {

            LogUtil.d("CRL", "get yota message " + ex.getMessage());
        }
        // Null means the input was not a JSON object; valid JSON without a content key yields an
        // empty string instead.
        return data;
    }




}
