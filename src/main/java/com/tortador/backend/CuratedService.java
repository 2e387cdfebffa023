/*
 * Declares the curated-page and gateway endpoints as a Retrofit interface. RequestWrapper creates
 * it from its RestAdapter and calls it with a CancelableCallback, so every method runs
 * asynchronously and hands its parsed body to that callback.
 */
package com.tortador.backend;

import com.tortador.data.MerchandizedPage;
import com.tortador.data.SearchResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CuratedService {
	String CURATED_PAGE_PATH="/curated-page";
	String REFRESH_CURATED_PAGE_PATH="/curated-page/refresh/{id}";
	String CURATED_STORE_OFFER_HYBRID_PAGE_PATH = "/curated-page/store-offer-view";
	String REFRESH_CURATED_HYBRID_PAGE_PATH = "/curated-page/store-offer-view/refresh/{id}";
	String HOME_PAGE_ID = "gateway";
	String HOME_PATH = "/gateway";
	@POST(CURATED_STORE_OFFER_HYBRID_PAGE_PATH)
	void getCuratedStoreOfferHybridView(@Body CuratedStoreOfferHybridPageRequest request,
			CancelableCallback<SearchResponse> callBack);
	
	@GET(REFRESH_CURATED_HYBRID_PAGE_PATH)
	void refreshCuratedHybridPage(@Path("id") String id,CancelableCallback<Boolean> callBack);
	
	/**
	 * Posts to a literal path, not HOME_PATH, which is used only by getHomeScreen.
	 */
	@POST("/gatewayv2")
	void getGateway(@Body GateWayRequest request,CancelableCallback<MerchandizedPage> callBack);
	
	/**
	 * Sends the version as a ver query parameter on a GET.
	 */
	@GET(HOME_PATH)
	void getHomeScreen(@Query("ver") long version,CancelableCallback<MerchandizedPage> callBack);
	
	@POST("/curated-pagev2")
	void getMerchandizedPage(@Body MerchandizedPageRequest request,CancelableCallback<MerchandizedPage> callBack);
	
	@GET(REFRESH_CURATED_PAGE_PATH)
	void refreshCuratedPage(@Path("id") String id,CancelableCallback<Boolean> callBack);
		
}
