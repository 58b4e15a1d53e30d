package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils 2's RequestCallBack: HttpUtils.send calls one of these on the main thread
 * when the request ends.
 */
public abstract class RequestCallBack<T> {

	/** The server answered with a 2xx status; info.result is the response body. */
	public abstract void onSuccess(ResponseInfo<T> info);

	/** The request failed or the server answered with another status. */
	public abstract void onFailure(HttpException error, String msg);
}
