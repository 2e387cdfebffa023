/*
 * Request body for paging a user's favorites. entityType picks the kind of entity, and pageNumber
 * with pageSize page it. Callers advance with incPageNumber and send the same body again for each
 * further page.
 */
package com.tortador.backend;

/**
 * Pages the user's saved offers or followed stores; storeId restricts it to one store.
 */
public class FavoritedEntitiesReq extends BaseRequest {
	private String entityType;
	private String storeId;
	/**
	 * Starts at 0 unless set; only setPageNumber and incPageNumber change it.
	 */
	private int pageNumber;
	private int pageSize;
	/**
	 * A second page number and size, kept apart from pageNumber and pageSize; incPageNumber never
	 * changes them.
	 */
	private int offerPageNumber;
	private int offerPageSize;

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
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
	public void setOfferPageNumber(int offerPageNumber) {
		this.offerPageNumber = offerPageNumber;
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
