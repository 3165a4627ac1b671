// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: the request callback.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Called first, on the thread that sent the request. */
	public void onStart() {
	}

	/** Called on the worker thread with the answer, before onSuccess. */
	public void onSyncSuccess(ResponseInfo<T> responseInfo) {
	}

	/** Called on the main thread with a 2xx answer. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** Called on the main thread when no 2xx answer came. */
	public abstract void onFailure(HttpException error, String msg);
}
