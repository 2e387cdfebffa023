/*
 * Search result page: a store list that callers grow page by page, the store and offer totals, an
 * offerFlag and a message.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results grouped by store, with the totals of the whole search.
 */
public class SearchResponse {

	private List<StoreOfferView> viewList = new ArrayList<StoreOfferView>();

	private int numStores;

	private int numOffers;

	private boolean offerFlag;

	private String message;

	/**
	 * Never null, and later pages are appended to it.
	 */
	public List<StoreOfferView> getViewList() {
		if (viewList == null) {
			viewList = new ArrayList<StoreOfferView>();
		}
		return viewList;
	}

	public int getNumStores() {
		return numStores;
	}

	public void setNumStores(int numStores) {
		this.numStores = numStores;
	}

	public int getNumOffers() {
		return numOffers;
	}

	public void setNumOffers(int numOffers) {
		this.numOffers = numOffers;
	}

	public boolean getOfferFlag() {
		return offerFlag;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The searched text, or the store count when there is no text, e.g. "12 stores".
	 */
	public String getDisplaySearchTitle(String text) {
		// Whitespace-only text counts as no text, but text that is not blank is returned
		// untrimmed. For example, null with numStores 1 gives "1 store", and null with 0 gives "0
		// stores".
		if (text != null && text.trim().length() > 0) {
			return text;
		}
		return numStores + (numStores == 1 ? " store" : " stores");
	}
}
