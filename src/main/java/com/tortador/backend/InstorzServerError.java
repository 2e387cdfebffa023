/*
 * Wraps a Retrofit failure with the tag of the request that caused it. It maps the error kind to a
 * small numeric code and a user-facing message.
 */
package com.tortador.backend;

import java.net.SocketTimeoutException;

import retrofit.RetrofitError;

public class InstorzServerError {
	public String requestTag;
	public RetrofitError error;

	public InstorzServerError(String requestTag, RetrofitError error) {
		this.requestTag = requestTag;
		this.error = error;
	}

	/**
	 * A null error, or any kind other than NETWORK and UNEXPECTED, keeps the default 100. A
	 * network failure caused by a socket timeout gives 102, and any other network failure gives
	 * 404.
	 */
	public int getErrorCode() {
		int code = 100;
		if (error != null) {
			switch (error.getKind()) {
			case NETWORK:
				if (error.getCause() != null
						&& (error.getCause() instanceof SocketTimeoutException)) {
					code = 102;
				} else {
					code = 404;
				}
				break;
			case UNEXPECTED:
				code = 101;
				break;
			default:
				break;
			}
		}
		return code;
	}

	/**
	 * Codes 101 and 102 share one message, so a timeout reads the same as an unexpected error.
	 */
	public String getErrorMessage() {
		String message;
		switch (getErrorCode()) {
		case 101:
			message = "Oops! Something went wrong. Please try again.";
			break;
		case 102:
			message = "Oops! Something went wrong. Please try again.";
			break;
		case 404:

			message = "Could not retrieve data. This may be because of newtork error. Please check your network settings.";
			break;
		case 100:
		default:
			message = "Oops! Something went wrong. We are working hard to fix it, please retry after some time.";
			break;
		}
		return message;
	}
}
