/*
 * Paged request for one offer's outlets. The page number and size travel in the body, and
 * incPageNumber moves to the following page before the next call.
 */
package com.tortador.backend;

/**
 * Pages the outlets of one offer; offerRequired also asks for the offer's snippet.
 */
public class OfferStoresReq extends BaseRequest {
	private String offerId;
	/**
	 * False by default, so the snippet is asked for only when the flag is set.
	 */
	private boolean offerRequired;
	private int pageNumber;
	private int pageSize;

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}
	public void setOfferRequired(boolean offerRequired) {
		this.offerRequired = offerRequired;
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

	/**
	 * Moves to the next page; the page size is unchanged.
	 */
	public void incPageNumber(){
		this.pageNumber++;
	}
}
