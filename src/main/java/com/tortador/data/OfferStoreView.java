/*
 * One page of an offer's outlets, optionally with the offer's snippet. getStores puts an empty
 * list in place of a null one.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the outlets of an offer; offerSnippet is sent only when the request asked for it.
 */
public class OfferStoreView {

	private OfferSnippet offerSnippet;

	private List<StoreOfferView> stores = new ArrayList<StoreOfferView>();

	public OfferSnippet getOfferSnippet() {
		// Can be null, so callers check before use.
		return offerSnippet;
	}

	/**
	 * Never null, and later pages are appended to it.
	 */
	public List<StoreOfferView> getStores() {
		if (stores == null) {
			stores = new ArrayList<StoreOfferView>();
		}
		return stores;
	}
}
