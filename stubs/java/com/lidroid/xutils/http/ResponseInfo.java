// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: a request's answer.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The response body (a String for RequestCallBack<String>). */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
