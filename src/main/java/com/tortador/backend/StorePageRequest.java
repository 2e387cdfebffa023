/*
 * Request body for a store page: the store id and how many of its offers to include, over the
 * common fields.
 */
package com.tortador.backend;

/**
 * Asks for a store page with its first initialNumOffers offers.
 */
public class StorePageRequest extends BaseRequest {
	private String storeId;
	private int initialNumOffers;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public void setInitialNumOffers(int initialNumOffers) {
		this.initialNumOffers = initialNumOffers;
	}
}
