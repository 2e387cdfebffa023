/*
 * Offer detail model, read mostly through getters; after parsing, only favorited can change,
 * through setFavorited. getOfferSnippet and getStoreOfferView copy part of the fields into new
 * objects, so the offer and its outlet can be handed to code that lists snippets and stores.
 * getValidTillDisplay defers to OfferSnippet, so both kinds show expiry the same way.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An offer's detail page with the outlet it is shown at. valid defaults to true, so a reply
 * without the key counts as valid. validTill is in epoch milliseconds, 0 for no expiry.
 */
public class OfferPage {

	private String id;

	private String offerTitle;

	private String offerDesc;

	private String detailedDesc;

	private String imagePath;

	private long validTill;

	private String storeId;

	private String storeName;

	private String storeLocality;

	/**
	 * Outlet coordinates stay 0 when the reply lacks them, and getStoreOfferView copies them as
	 * they are.
	 */
	private double latitude = 0;

	private double longitude = 0;

	private int numOfStores;

	private boolean favorited;

	private boolean couponCodeExist;

	private boolean isExclusive;

	/**
	 * Public and without an accessor; callers read the field directly.
	 */
	public boolean valid = true;

	/**
	 * Starts as an empty list, but a reply can still leave it null, so getPhoneNumbers puts a
	 * fresh empty list in its place.
	 */
	private List<String> phoneNumbers = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public String getOfferTitle() {
		return offerTitle;
	}

	public String getOfferDesc() {
		return offerDesc;
	}

	public String getDetailedDesc() {
		return detailedDesc;
	}

	public String getImagePath() {
		return imagePath;
	}

	public long getValidTill() {
		return validTill;
	}

	public String getValidTillDisplay() {
		return OfferSnippet.getValidTillDisplay(validTill);
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getStoreLocality() {
		return storeLocality;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getNumOfStores() {
		return numOfStores;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public boolean isCouponCodeExist() {
		return couponCodeExist;
	}

	public boolean isExclusive() {
		return isExclusive;
	}

	public List<String> getPhoneNumbers() {
		if (phoneNumbers == null) {
			phoneNumbers = new ArrayList<String>();
		}
		return phoneNumbers;
	}

	/**
	 * A new snippet of this offer, as listed under its store.
	 */
	public OfferSnippet getOfferSnippet() {
		OfferSnippet snip = new OfferSnippet();

		// The snippet is a separate copy. Toggling its favorited later does not change this page,
		// and changing the page does not change the snippet.
		snip.favorited = isFavorited();
		snip.id = getId();
		snip.offerTitle = getOfferTitle();
		snip.storeId = getStoreId();
		snip.offerDesc = getOfferDesc();
		snip.validTill = getValidTill();
		return snip;
	}

	/**
	 * A new store summary of the outlet this page shows, with no snippets.
	 */
	public StoreOfferView getStoreOfferView() {
		// Only the outlet's id, name, locality and coordinates are set; every other StoreOfferView
		// field keeps its default.
		StoreOfferView offer = new StoreOfferView();

		offer.setStoreId(getStoreId());
		offer.setStoreName(getStoreName());
		offer.setLocality(getStoreLocality());
		offer.setLatitude(getLatitude());
		offer.setLongitude(getLongitude());
		// Distance is stored as 0 because none is computed for this summary.
		offer.setDistance(0);
		return offer;
	}
}
