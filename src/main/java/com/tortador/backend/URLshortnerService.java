/*
 * Retrofit call posting a URLShortReq to /v1/url, passing the key as a query parameter, with a
 * cancelable callback.
 */
package com.tortador.backend;

import com.tortador.data.URlShortenedResponse;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface URLshortnerService {
	
	public static final String URIPATH	="/v1/url";

	@POST(URIPATH)	
	void getShortenedUri(@Query("key") String key,@Body URLShortReq longUrl,CancelableCallback<URlShortenedResponse> callback);

}
