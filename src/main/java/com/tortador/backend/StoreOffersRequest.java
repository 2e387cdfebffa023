/*
 * Paged request for one store's offers. incPageNumber advances pageNumber between calls, while
 * storeId and pageSize stay fixed.
 */
package com.tortador.backend;

/**
 * Pages the offers of one store.
 */
public class StoreOffersRequest extends BaseRequest {
	private String storeId;
	/**
	 * Zero until set.
	 */
	private int pageNumber;
	private int pageSize;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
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
