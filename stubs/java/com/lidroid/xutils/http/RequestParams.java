// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: a request's headers and
// body fields.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	// {name, value} pairs in the order they were added; a name may repeat.
	final List<String[]> mHeaders = new ArrayList<String[]>();
	final List<String[]> mBodyParams = new ArrayList<String[]>();
	final List<Object[]> mFileParams = new ArrayList<Object[]>();

	public void addHeader(String name, String value) {
		mHeaders.add(new String[] { name, value });
	}

	/** A null value is left out of the body. */
	public void addBodyParameter(String name, String value) {
		if (value != null) {
			mBodyParams.add(new String[] { name, value });
		}
	}

	/** A file makes the body multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		mFileParams.add(new Object[] { name, file });
	}
}
