/*
 * A page of offer snippets; getOffers puts an empty list in place of a null one so callers can
 * loop without a null check.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of offers of a single store.
 */
public class SearchedOffersResponse {

	private List<OfferSnippet> offers = new ArrayList<OfferSnippet>();

	public List<OfferSnippet> getOffers() {
		if (offers == null) {
			offers = new ArrayList<OfferSnippet>();
		}
		return offers;
	}
}
