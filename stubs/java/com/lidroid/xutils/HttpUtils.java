// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: sends HTTP requests.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	public HttpHandler send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	/**
	 * Calls onStart at once, then runs the request on a worker thread: onSyncSuccess there, then
	 * onSuccess or onFailure on the main thread. callBack may be null.
	 */
	public HttpHandler send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		if (callBack != null) {
			callBack.onStart();
		}
		HttpHandler handler = new HttpHandler(method, url, params, callBack);
		new Thread(handler, "HttpUtils").start();
		return handler;
	}
}
