/*
 * Paged request for a shopping area's stores, narrowed by category and onlyOffers and ordered by
 * sortBy. Each further page is fetched by calling incPageNumber and sending the same body again.
 */
package com.tortador.backend;

/**
 * Pages the stores of a shopping area. An empty category means all categories; sortBy is
 * "CREATION_TIME" or "DICTIONARY".
 */
public class ShoppingAreaStoresReq extends BaseRequest {
	private String shoppingAreaId;
	private String category;
	/**
	 * onlyOffers and sortBy are public and have no accessors; onlyOffers stays false and sortBy
	 * null until assigned.
	 */
	public boolean onlyOffers;
	public String sortBy;
	private int pageNumber;
	private int pageSize;
	/**
	 * Kept apart from pageSize; incPageNumber leaves it untouched.
	 */
	private int offerPageSize;

	public void setShoppingAreaId(String shoppingAreaId) {
		this.shoppingAreaId = shoppingAreaId;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setOfferPageSize(int offerPageSize) {
		this.offerPageSize = offerPageSize;
	}

	/**
	 * Moves to the next page; the page size is unchanged.
	 */
	public void incPageNumber(){
		this.pageNumber++;
	}
}
