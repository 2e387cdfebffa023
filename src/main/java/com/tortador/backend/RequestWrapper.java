/*
 * Fronts the backend's Retrofit services: the request methods hand a request object and a
 * CancelableCallback to one endpoint, mostly through service proxies created from the shared
 * RestAdapter on first use. Most calls first register their callback under a caller-chosen tag in
 * callBackMap, which lets cancelRequest silence that request and requestPending report it; a tag
 * holds one callback at a time. Several write calls instead cancel their callback before sending
 * and record no tag, and getAppData blocks and returns its result directly.
 */
package com.tortador.backend;

import com.tortador.data.FeedView;
import com.tortador.data.MerchandizedPage;
import com.tortador.data.OfferCouponCodeResponse;
import com.tortador.data.OfferPage;
import com.tortador.data.OfferStoreView;
import com.tortador.data.SearchResponse;
import com.tortador.data.SearchedOffersResponse;
import com.tortador.data.ShoppingAreaPage;
import com.tortador.data.ShoppingAreaStores;
import com.tortador.data.StoreOfferView;
import com.tortador.data.StorePage;
import com.tortador.data.TermsAndConditionResponse;
import com.tortador.data.URlShortenedResponse;
import com.tortador.data.User;
import com.tortador.data.UserPreferences;
import com.tortador.db.DataSyncOutput;
import com.tortador.instorz.UserDataInput;
import com.tortador.instorz.UserRegistrationOutput;

import java.util.HashMap;
import java.util.List;

import retrofit.RestAdapter;

public class RequestWrapper {

	/**
	 * Raw-typed map from tag to callback. Entries are removed only by cancelRequest, never when a
	 * response arrives, so a tag stays pending after its result is delivered.
	 */
	private HashMap<String, CancelableCallback> callBackMap = new HashMap<String, CancelableCallback>();
	public RestAdapter restAdapter;

	/**
	 * Service proxies start null and are filled on first use by the matching private getter.
	 */
	private SearchService searchService;
	private EntityProviderService entityService;
	private DataSyncService dataSyncService;
	private CuratedService curatedPageService;
	private UserFavoritesService userFavService;
	private UserFeedService feedService;
	private UserService userService;
	private URLshortnerService urlShortnerService;

	public RequestWrapper(RestAdapter restAdapter) {
		this.restAdapter = restAdapter;
	}

	/**
	 * Removes the tag before cancelling, so the tag can be reused at once; an unknown tag is
	 * ignored. The request still completes on the network, but its listener hears nothing.
	 */
	public void cancelRequest(String tag) {

		CancelableCallback callback = callBackMap.remove(tag);
		if (callback != null) {
			callback.cancel();
		}
	}

	/**
	 * True from registration until cancelRequest, whether or not the server has already answered.
	 */
	public boolean requestPending(String tag) {
		return callBackMap.get(tag) != null;
	}

	/**
	 * Throws before the caller's request is dispatched if the tag is taken. For example, calling
	 * getStoreDetail twice with the tag "store" and no cancelRequest in between makes the second
	 * call throw and send nothing.
	 */
	private void updateCallbackMap(String tag, CancelableCallback callback) {
		CancelableCallback prevCallback = callBackMap.get(tag);
		if (prevCallback != null) {
			throw new RuntimeException(
					"CallBack map already has request with tag: " + tag);
		} else {
			callBackMap.put(tag, callback);
		}
	}

	/**
	 * Static, so it uses no instance state. Registration goes through the user service obtained
	 * from User rather than this wrapper's RestAdapter, and no tag is recorded.
	 */
	public static void registerUser(UserDataInput userData, String userId,
			CancelableCallback<UserRegistrationOutput> registerCallBack) {
		User.getUserService().register(userData, registerCallBack);
	}

	/**
	 * Each getter creates its proxy once and then returns the cached one; restAdapter must be
	 * non-null by the first call.
	 */
	private SearchService getSearchService() {
		if (searchService == null) {
			searchService = restAdapter.create(SearchService.class);
		}
		return searchService;
	}

	private EntityProviderService getEntityService() {
		if (entityService == null) {
			entityService = restAdapter.create(EntityProviderService.class);
		}
		return entityService;
	}

	private DataSyncService getSyncService() {
		if (dataSyncService == null) {
			dataSyncService = restAdapter.create(DataSyncService.class);
		}
		return dataSyncService;
	}

	private CuratedService getCuratedService() {
		if (curatedPageService == null) {
			curatedPageService = restAdapter.create(CuratedService.class);
		}
		return curatedPageService;
	}

	private UserFavoritesService getUserFavService() {
		if (userFavService == null) {
			userFavService = restAdapter.create(UserFavoritesService.class);
		}
		return userFavService;
	}

	private UserFeedService getUserFeedService() {
		if (feedService == null) {
			feedService = restAdapter.create(UserFeedService.class);
		}
		return feedService;
	}

	private UserService getUserService() {
		if (userService == null) {
			userService = restAdapter.create(UserService.class);
		}
		return userService;
	}

	private URLshortnerService getURLshortnerService() {
		if (urlShortnerService == null) {
			urlShortnerService = restAdapter.create(URLshortnerService.class);
		}
		return urlShortnerService;
	}

	/**
	 * Uses the nearby-offers search endpoint. getSearchResults below goes to the plain offer
	 * search with the same request and response types.
	 */
	public void getNearByOffers(SearchRequest req, String tag, CancelableCallback<SearchResponse> callBack) {
		updateCallbackMap(tag, callBack);
		getSearchService().searchNearbyOffers(req, callBack);
	}

	public void getSearchResults(SearchRequest req, String tag,
			CancelableCallback<SearchResponse> callBack) {
		updateCallbackMap(tag, callBack);
		getSearchService().searchOffers(req, callBack);
	}

	public void getStoreDetail(StorePageRequest req, String tag,
			CancelableCallback<StorePage> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getStore(req, callBack);
	}

	public void getOfferDetail(OfferPageRequest req, String tag, CancelableCallback<OfferPage> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getOffer(req, callBack);
	}

	public void getNearestOfferDetail(OfferPageRequest req, String tag, CancelableCallback<OfferPage> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getNearestOfferPageForOffer(req, callBack);
	}
	/**
	 * Returns a SearchedOffersResponse rather than a SearchResponse, from a separate search
	 * endpoint with the same SearchRequest body.
	 */
	public void getMoreOffers(SearchRequest req, String tag,
			CancelableCallback<SearchedOffersResponse> callBack) {
		updateCallbackMap(tag, callBack);
		getSearchService().getSearchedOffers(req, callBack);
	}

	public void getMoreOffersStorePage(StoreOffersRequest req, String tag,
			CancelableCallback<SearchedOffersResponse> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getStoreOffers(req, callBack);
	}

	public void getShopAreaPage(ShoppingAreaPageRequest req, String name,
			String tag, CancelableCallback<ShoppingAreaPage> callBack) {
		updateCallbackMap(tag, callBack);
		// A null name selects the plain shopping-area endpoint; any non-null name goes into the
		// {name} path segment.
		if (name == null) {
			getEntityService().getShoppingArea(req, callBack);
		} else {
			getEntityService().getShoppingAreaByName(req, name, callBack);
		}
	}

	public void getOfferStores(OfferStoresReq req, String tag,
			CancelableCallback<OfferStoreView> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getStoresForOffer(req, callBack);
	}

	public void getShopAreaStores(ShoppingAreaStoresReq req, String tag,
			CancelableCallback<ShoppingAreaStores> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getShoppingAreaStoresByCategory(req, callBack);
	}

	/**
	 * Blocks the calling thread until the sync response arrives and returns it directly. Nothing
	 * is registered in callBackMap, so cancelRequest does not affect it, and a failure surfaces as
	 * an exception from the synchronous Retrofit call.
	 */
	public DataSyncOutput getAppData(DataSyncRequest req, String tag,
			CancelableCallback<DataSyncOutput> callBack) {

		return getSyncService().synchronousData(req);
	}

	/**
	 * Posts a GateWayRequest to the gateway endpoint; the curated merchandized-page endpoint is
	 * reached through getCuratedMerchandized.
	 */
	public void getMerchandizedPage(GateWayRequest req, String tag,
			CancelableCallback<MerchandizedPage> callBack) {
		updateCallbackMap(tag, callBack);
		getCuratedService().getGateway(req, callBack);
	}

	/**
	 * The callback is canceled before the call is made and no tag is recorded. The favorite is
	 * saved on the server while its listener receives neither success nor failure.
	 */
	public void saveOffer(UserFavoriteDataInput input,
			CancelableCallback<Boolean> callback) {
		callback.cancel();
		getUserFavService().save(input, callback);
	}

	public void unSaveOffer(UserFavoriteDataInput input,
			CancelableCallback<Boolean> callback) {
		callback.cancel();
		getUserFavService().remove(input, callback);
	}

	/**
	 * follow true saves the favorite and false removes it. As in saveOffer, the listener is
	 * silenced beforehand.
	 */
	public void followStore(UserFavoriteDataInput input,
			CancelableCallback<Boolean> callback, boolean follow) {
		callback.cancel();
		if (follow) {
			getUserFavService().save(input, callback);
		} else {
			getUserFavService().remove(input, callback);
		}
	}

	/**
	 * Same endpoint and types as getFavStores, so the request object is the only thing that tells
	 * the server which favorites to return.
	 */
	public void getSavedOffers(FavoritedEntitiesReq req, String tag,
			CancelableCallback<List<StoreOfferView>> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getFavoritedEntities(req, callBack);
	}

	public void getSavedOffersForStore(FavoritedEntitiesReq req, String tag,
			CancelableCallback<SearchedOffersResponse> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getFavoritedOffersForStore(req, callBack);
	}

	public void getCuratedHybridPage(CuratedStoreOfferHybridPageRequest request,
			String tag,CancelableCallback<SearchResponse> callBack){
		updateCallbackMap(tag, callBack);
		getCuratedService().getCuratedStoreOfferHybridView(request, callBack);
	}
	
	public void getTandC(OfferAttributeRequest req,
			String tag, CancelableCallback<TermsAndConditionResponse> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getTAndCForOffer(req, callBack);
		
	}

	public void getFavStores(FavoritedEntitiesReq req, String tag,
			CancelableCallback<List<StoreOfferView>> callBack) {
		updateCallbackMap(tag, callBack);
		getEntityService().getFavoritedEntities(req, callBack);
	}

	/**
	 * Silenced like saveOffer. It also builds a fresh UserService proxy on each call instead of
	 * reusing the cached one.
	 */
	public void updateUserLoaction(LocationUpdateReq req, CancelableCallback<Void> callback) {
		callback.cancel();
		restAdapter.create(UserService.class).locationUpdate(req, callback);
	}
	public void getUriShort(URLShortReq req, String tag, CancelableCallback<URlShortenedResponse> callback) {
		updateCallbackMap(tag, callback);
		getURLshortnerService().getShortenedUri("YOUR_API_KEY", req, callback);
	}
	/**
	 * Feed list and feed count share the FeedReq body, and each needs its own tag while the other
	 * is pending.
	 */
	public void getFeeds(FeedReq req, String tag,CancelableCallback<List<FeedView>> callback){
		updateCallbackMap(tag, callback);
		getUserFeedService().getFeed(req, callback);
	}

	public void getFeedCount(FeedReq req, String tag,CancelableCallback<Integer> callback){
		updateCallbackMap(tag, callback);
		getUserFeedService().getFeedCount(req, callback);
	}

	/**
	 * Like updateUserPreferences and logBiEvent, this is untagged and not pre-canceled: the
	 * listener receives the result, but cancelRequest cannot stop it.
	 */
	public void updateFbFriendData(UserFriendsDataInput friendsData,
			CancelableCallback<Void> callBack) {
		
		getUserService().friendsUpdate(friendsData, callBack);
	}

	public void updateUserPreferences(UserPreferences userPreferences, CancelableCallback<Void> callBack) {
		getUserService().updateUserPreference(userPreferences, callBack);
	}
	
	public void fetchUserPreferences(UserPreferenceFetchRequest req, String tag, CancelableCallback<UserPreferences> callBack){
		updateCallbackMap(tag, callBack);
		getUserService().fetchUserPreference(req,callBack);
	}

	public void fetchCouponCode(OfferAttributeRequest req, String tag,CancelableCallback<OfferCouponCodeResponse> callBack){
		updateCallbackMap(tag, callBack);
		getEntityService().getOfferCOuponCode(req, callBack);
		
	}
	public void logBiEvent(BIEventRequest req, String tag,CancelableCallback<Boolean> callBack) {
		getUserService().logBIEvent(req,callBack);
	}

	public void getCuratedMerchandized(MerchandizedPageRequest req, String tag,
			CancelableCallback<MerchandizedPage> callBack) {
		updateCallbackMap(tag, callBack);
		getCuratedService().getMerchandizedPage(req, callBack);
	}
	
	/**
	 * Returns a SearchResponse, the same type as the search calls, from the feed service.
	 */
	public void getFeedView(FeedViewRequest request,String tag,CancelableCallback<SearchResponse> callBack){
		updateCallbackMap(tag, callBack);
		getUserFeedService().getFeedView(request, callBack);
	}

}
