/*
 * Store detail model that is itself a StoreOfferView, so getStoreOfferView returns this same
 * object and changes made through either reference are shared. It adds address, timing, category
 * and phone fields with display helpers. getDisplayLocality returns the inherited
 * getDisplayAddress rather than the locality alone.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A store's detail page: its summary and first offers (inherited) plus the store details.
 */
public class StorePage extends StoreOfferView {

	private String imagePath;

	private String storeType;

	private String fullAddress;

	private String timings;

	private List<String> category = new ArrayList<String>();

	private List<String> phoneNumbers = new ArrayList<String>();

	private boolean favorited;

	public String getImagePath() {
		return imagePath;
	}

	public String getStoreType() {
		return storeType;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public String getTimings() {
		return timings;
	}

	public List<String> getCategory() {
		// Unlike getPhoneNumbers, this getter does not put a list in place of a null one, so it
		// can return null. getDisplayCategories goes through join, which treats null as empty.
		return category;
	}

	public List<String> getPhoneNumbers() {
		if (phoneNumbers == null) {
			phoneNumbers = new ArrayList<String>();
		}
		return phoneNumbers;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getDisplayLocality() {
		// Delegates to the inherited address text, so this store page shows an address where other
		// views show a locality.
		return getDisplayAddress();
	}

	/**
	 * Empty for an unknown (0) distance; otherwise "456 mts" below 1 km, else e.g. "2.3 km".
	 */
	public String getDisplayDistance() {
		double distance = getDistance();
		if (distance == 0) {
			return "";
		}
		if (distance < 1) {
			return ((int) (distance * 1000)) + " mts";
		}
		// Same truncation as ShoppingAreaPage: 0.4567 km gives "456 mts", and 2.38 km gives "2.3
		// km".
		return ((int) (distance * 10) / 10.0) + " km";
	}

	/**
	 * Phone numbers joined with ", "; empty when there are none.
	 */
	public String getDisplayContacts() {
		return join(getPhoneNumbers());
	}

	/**
	 * Categories joined with ", ".
	 */
	public String getDisplayCategories() {
		return join(category);
	}

	/**
	 * Null hides the all-outlets row, which shows only for a store with more than one outlet.
	 */
	public String getAllStoresDisplay() {
		return getNumStores() > 1 ? getOtherStoreText() : null;
	}

	public StoreOfferView getStoreOfferView() {
		// Returns this object, not a copy.
		return this;
	}

	private static String join(List<String> items) {
		StringBuilder joined = new StringBuilder();
		// A null list yields an empty string rather than an exception.
		if (items != null) {
			for (String item : items) {
				if (joined.length() > 0) {
					joined.append(", ");
				}
				joined.append(item);
			}
		}
		return joined.toString();
	}
}
