/*
 * Retrofit interface posting a SearchRequest body to three paths: the two search calls answer with
 * a SearchResponse through a plain Callback, while getSearchedOffers answers with a
 * SearchedOffersResponse through a CancelableCallback.
 */
package com.tortador.backend;

import com.tortador.data.SearchResponse;
import com.tortador.data.SearchedOffersResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface SearchService {

	public static final String SEARCH_NEARBY = "/search/nearby";
	public static final String SEARCHED_OFFERS = "/searched/offers";
	public static final String SEARCH = "/search";

	@POST(SEARCH)
	void searchOffers(@Body SearchRequest input, Callback<SearchResponse> callback);

	@POST(SEARCH_NEARBY)
	void searchNearbyOffers(@Body SearchRequest input, Callback<SearchResponse> callback);

	@POST(SEARCHED_OFFERS)
	void getSearchedOffers(@Body SearchRequest searchRequest, CancelableCallback<SearchedOffersResponse> callback);
	
}
