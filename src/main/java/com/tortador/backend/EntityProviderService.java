/*
 * Declares Retrofit endpoints for fetching store, offer and shopping-area pages, their related
 * listings, favorited items and offer attributes such as terms and coupon codes. Every call is a
 * POST with a request-object body and returns asynchronously through a CancelableCallback.
 * RequestWrapper lazily creates one instance from its RestAdapter and registers a tag for each
 * call it makes here.
 */
package com.tortador.backend;

import com.tortador.data.OfferCouponCodeResponse;
import com.tortador.data.OfferPage;
import com.tortador.data.OfferStoreView;
import com.tortador.data.SearchedOffersResponse;
import com.tortador.data.ShoppingAreaPage;
import com.tortador.data.ShoppingAreaStores;
import com.tortador.data.StoreOfferView;
import com.tortador.data.StorePage;
import com.tortador.data.TermsAndConditionResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface EntityProviderService {

	static final String STORE = "/store";
	static final String OFFER = "/offer";
	static final String OFFER_NEAREST = "/offer/near";
	static final String FAVORITED = "/favorited";
	static final String STORE_OFFERS = "/store/offers";
	static final String FAVORITED_OFFERS_FOR_STORE = "/favorited/store/offers";
	static final String SHOPPING_AREA = "/shoppingArea";
	/**
	 * The {name} segment is replaced by the name argument of getShoppingAreaByName.
	 */
	static final String SHOPPING_AREA_BY_NAME = "/shoppingArea/{name}";
	static final String FAVORITED_ENTITIES = "/favorited/entities";
	static final String STORE_PAGE = "/store/page";
	static final String OFFER_PAGE = "/offer/page";
	static final String SHOPPING_AREA_STORES_BY_CATEGORY = "/shoppingArea/category/stores";
	static final String OFFER_STORES = "/offer/stores";
	static final String OFFER_T_AND_C = "/offer/tAndC";
	static final String OFFER_COUPON_CODE = "/offer/cuponcode";


	/**
	 * Shares the OfferAttributeRequest body type with getTAndCForOffer; only the path and response
	 * type differ.
	 */
	@POST(OFFER_COUPON_CODE)
	void getOfferCOuponCode(@Body OfferAttributeRequest req,
			CancelableCallback<OfferCouponCodeResponse> callBack);
	
	@POST(OFFER_PAGE)
	void getOffer(@Body OfferPageRequest req, CancelableCallback<OfferPage> callBack);

	/**
	 * Takes the same body and returns the same page type as getOffer, but posts to the
	 * nearest-offer path.
	 */
	@POST(OFFER_NEAREST)
	void getNearestOfferPageForOffer(@Body OfferPageRequest req, CancelableCallback<OfferPage> callBack);

	@POST(STORE_OFFERS)
	void getStoreOffers(@Body StoreOffersRequest req,
			CancelableCallback<SearchedOffersResponse> callBack);

	@POST(FAVORITED_OFFERS_FOR_STORE)
	void getFavoritedOffersForStore(@Body FavoritedEntitiesReq req,
			CancelableCallback<SearchedOffersResponse> callBack);
	
	@POST(SHOPPING_AREA)
	void getShoppingArea(@Body ShoppingAreaPageRequest req,
			CancelableCallback<ShoppingAreaPage> callBack);
	
	/**
	 * Sends both a JSON body and a path segment. RequestWrapper.getShopAreaPage picks this method
	 * only when a name is given.
	 */
	@POST(SHOPPING_AREA_BY_NAME)
	void getShoppingAreaByName(@Body ShoppingAreaPageRequest req, @Path("name")String name,
			CancelableCallback<ShoppingAreaPage> callBack);
	/**
	 * Returns a list rather than a wrapper object. RequestWrapper reaches it through both
	 * getSavedOffers and getFavStores.
	 */
	@POST(FAVORITED_ENTITIES)
	void getFavoritedEntities(@Body FavoritedEntitiesReq req, CancelableCallback<List<StoreOfferView>> callBack);
		
	@POST(STORE_PAGE)
	void getStore(@Body StorePageRequest req, CancelableCallback<StorePage> callBack);
	
	@POST(OFFER_STORES)
	void getStoresForOffer(@Body OfferStoresReq req, CancelableCallback<OfferStoreView> callBack);
	
	@POST(SHOPPING_AREA_STORES_BY_CATEGORY)
	void getShoppingAreaStoresByCategory(@Body ShoppingAreaStoresReq req,
			CancelableCallback<ShoppingAreaStores> callBack);
	
	@POST(OFFER_T_AND_C)
	void getTAndCForOffer(@Body OfferAttributeRequest req,
			CancelableCallback<TermsAndConditionResponse> callBack);

}
