/*
 * Adapts an xUtils string request callback to a BaseParser in the same way as the array variant.
 * It also overrides onSyncSuccess, which hands the raw body to syncParserData; that method does
 * nothing unless a subclass overrides it.
 */
package com.mellarel.net.listener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mellarel.net.parser.BaseParser;
import com.mellarel.util.LogUtil;

public abstract class JSONObjectRequestCallBack<T extends BaseParser> extends
		RequestCallBack<String> {
	private T t;

	public JSONObjectRequestCallBack(T t) {
		this.t = t;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		LogUtil.d(responseInfo.result);
		t.parser(responseInfo.result);
		onFinish(t.ec, t.em, t);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		onError(msg);
	}

	@Override
	public void onSyncSuccess(ResponseInfo<String> responseInfo) {
		super.onSyncSuccess(responseInfo);
		// Synchronous results do not go through parser or onFinish here; this callback gives them
		// to syncParserData.
		t.syncParserData(responseInfo.result);
	}

	public abstract void onError(String msg);
	
	public abstract void onFinish(int ec, String em, T t);
}
