/*
 * Adapts a Retrofit callback to a ServerResponseListener and tags each outcome with the request
 * tag so the listener can tell requests apart. Once cancel has been called, later success or
 * failure results are dropped instead of forwarded.
 */
package com.tortador.backend;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CancelableCallback<T> implements Callback<T>{
	private final ServerResponseListener serverResponseListener;
	private boolean canceled;
	private String reqTag;

	public CancelableCallback(ServerResponseListener serverResponseListener,
			String reqTag) {
		this.serverResponseListener = serverResponseListener;
		this.canceled = false;
		this.reqTag = reqTag;
	}

	@Override
	public void failure(RetrofitError error) {
		// A null listener also silences both outcomes.
		if (!canceled && serverResponseListener != null) {
			InstorzServerError serverError = new InstorzServerError(reqTag,
					error);
			serverResponseListener.onError(serverError);
		}
	}

	@Override
	public void success(T entity, Response response) {
		if (!canceled && serverResponseListener != null) {
			InstorzServerResponse serverResponse = new InstorzServerResponse(
					reqTag, response);
			serverResponseListener.onSuccess(entity, serverResponse);
		}
	}
	
	/**
	 * Only sets the flag. The HTTP call itself keeps running, and no listener call is made for it
	 * afterwards.
	 */
	public void cancel(){
		this.canceled = true;
	}

}
