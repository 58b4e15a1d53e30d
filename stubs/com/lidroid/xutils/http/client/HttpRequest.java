package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest, reduced to the method names HttpUtils.send takes.
 */
public class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils's HttpMethod also has GET, PUT, DELETE, HEAD and others.
		 */
		POST
	}
}
