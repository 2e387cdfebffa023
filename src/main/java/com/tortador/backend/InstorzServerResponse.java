/*
 * Pairs the raw HTTP response with the tag of the request it answers, for the listener.
 */
package com.tortador.backend;

import retrofit.client.Response;

public class InstorzServerResponse {
	public String requestTag;
	public Response res;

	public InstorzServerResponse(String requestTag, Response res) {
		this.requestTag = requestTag;
		this.res = res;
	}
}
