/*
 * Adapts an xUtils string request callback to a BaseArrayParser: a successful body is logged,
 * parsed into the parser given at construction, and reported through onFinish, while a transport
 * failure reaches onError with only its message.
 */
package com.mellarel.net.listener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mellarel.net.parser.BaseArrayParser;
import com.mellarel.util.LogUtil;

public abstract class JSONArrayRequestCallBack<T extends BaseArrayParser> extends
		RequestCallBack<String> {
	private T t;

	public JSONArrayRequestCallBack(T t) {
		this.t = t;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		LogUtil.d(responseInfo.result);
		// Parsing must come first, because ec and em are read from the parser only after it has
		// filled them.
		t.parser(responseInfo.result);
		onFinish(t.ec, t.em, t);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		onError(msg);
	}

	public abstract void onFinish(int ec, String em, T t);
	
	public abstract void onError(String msg);
}
