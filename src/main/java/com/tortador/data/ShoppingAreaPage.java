/*
 * Shopping area detail model: identity, address, contact and distance fields with display helpers,
 * plus the first page of stores in shoppingAreaStores. updateCatgoryList must run after the page
 * is parsed and before categoryList is read, since categoryList is transient and starts null. It
 * also puts back an empty shoppingAreaStores if the reply left it null.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A shopping area with the first page of its stores. categoryList is built from categories by
 * updateCatgoryList, with index 0 standing for all categories.
 */
public class ShoppingAreaPage {

	private String id;

	private String shoppingAreaName;

	private String shoppingAreaType;

	private String locality;

	private String city;

	private String imagePath;

	private String fullAddress;

	private double latitude = 0;

	private double longitude = 0;

	private double distance = 0;

	private int numOffers;

	private boolean favorited;

	private List<String> phoneNumbers = new ArrayList<String>();

	private List<String> categories = new ArrayList<String>();

	public ShoppingAreaStores shoppingAreaStores = new ShoppingAreaStores();

	/**
	 * transient keeps this derived array out of serialization; it exists only after
	 * updateCatgoryList has run.
	 */
	public transient String[] categoryList;

	public void updateCatgoryList() {
		// A null categories list counts as empty and gives just the "All" entry. For example,
		// ["Food", "Shoes"] gives ["All", "Food", "Shoes"], so an array position p above 0 maps to
		// categories index p - 1.
		int size = categories != null ? categories.size() : 0;
		categoryList = new String[size + 1];
		categoryList[0] = "All";
		for (int i = 0; i < size; i++) {
			categoryList[i + 1] = categories.get(i);
		}
		if (shoppingAreaStores == null) {
			shoppingAreaStores = new ShoppingAreaStores();
		}
	}

	public String getId() {
		return id;
	}

	public String getShoppingAreaName() {
		return shoppingAreaName;
	}

	public String getShoppingAreaType() {
		return shoppingAreaType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getNumOffers() {
		return numOffers;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public List<String> getPhoneNumbers() {
		if (phoneNumbers == null) {
			phoneNumbers = new ArrayList<String>();
		}
		return phoneNumbers;
	}

	/**
	 * Locality and city, e.g. "Indiranagar, Bangalore"; never null.
	 */
	public String getDisplayLocality() {
		// Locality "Indiranagar" with a null city gives "Indiranagar"; an empty locality with a
		// city gives only the city; both missing give "".
		String display = locality != null ? locality : "";
		if (city != null && city.length() > 0) {
			display = display.length() > 0 ? display + ", " + city : city;
		}
		return display;
	}

	/**
	 * Phone numbers joined with ", "; empty when there are none.
	 */
	public String getDisplayContacts() {
		StringBuilder contacts = new StringBuilder();
		for (String phone : getPhoneNumbers()) {
			if (contacts.length() > 0) {
				contacts.append(", ");
			}
			contacts.append(phone);
		}
		return contacts.toString();
	}

	/**
	 * Empty for an unknown (0) distance; otherwise "456 mts" below 1 km, else e.g. "2.3 km".
	 */
	public String getDisplayDistance() {
		if (distance == 0) {
			return "";
		}
		if (distance < 1) {
			// Distance is in kilometres and the cast truncates: 0.4567 gives 456.7, shown as "456
			// mts".
			return ((int) (distance * 1000)) + " mts";
		}
		// One decimal by truncation, not rounding: 2.38 becomes 23.8, then 23, then 2.3, shown as
		// "2.3 km".
		return ((int) (distance * 10) / 10.0) + " km";
	}
}
