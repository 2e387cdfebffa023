/*
 * Offer summary whose public fields are filled by parsing or by OfferPage.getOfferSnippet.
 * getValidTillDisplay formats validTill, and its static form is shared with OfferPage.
 */
package com.tortador.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Short form of an offer as listed under a store. validTill is in epoch milliseconds; 0 means the
 * offer does not expire.
 */
public class OfferSnippet {

	public String id;

	public String storeId;

	public String offerTitle;

	public String offerDesc;

	public long validTill;

	public boolean favorited;

	public boolean isExclusive;

	public String getId() {
		return id;
	}

	public String getOfferTitle() {
		return offerTitle;
	}

	public String getOfferDesc() {
		return offerDesc;
	}

	public String getValidTillDisplay() {
		return getValidTillDisplay(validTill);
	}

	/**
	 * For example "Valid till 05 Mar 2016"; empty when validTill is 0.
	 */
	static String getValidTillDisplay(long validTill) {
		// Negative values are treated like 0, so any expiry that is not positive shows nothing.
		if (validTill <= 0) {
			return "";
		}
		// Locale.US keeps month names in English whatever the device language. The date uses the
		// device's default time zone, so a value near midnight can show either day.
		return "Valid till " + new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(validTill));
	}
}
