/*
 * Holds one store's details and offer snippets, and builds display text for its address, distance,
 * offer count and outlet link. The display getters compute once and cache the result in transient
 * fields, so later changes to shoppingArea, locality, distance or numOffers are not reflected
 * after the first successful call. The other transient fields carry pagination state that is set
 * and read from outside this class.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoreOfferView {

	private String storeId;

	private String storeName;

	private String shoppingArea;

	private String shoppingAreaId;

	private String locality;

	private String city;

	private double longitude = 0;

	private double latitude = 0;

	/**
	 * Kept in kilometres judging by getDisplayDistance; zero means no distance is shown.
	 */
	private double distance = 0;

	private int numOffers;

	private int numSearchedOffers = 0;

	private int numStores = 0;

	// for pagination
	public transient int viewIndex = 0;

	/**
	 * Pagination state, like viewIndex above; no method here reads it.
	 */
	public transient int offset = 0;

	public transient int savedOfferCount = 0;

	/**
	 * Starts as an empty list so containsOffer works on a new instance; setOfferSnippets can
	 * replace it with any list, including null.
	 */
	private List<OfferSnippet> offerSnippets = new ArrayList<OfferSnippet>();

	private transient String displayAddress;

	private transient String displayDistance;

	private transient String displayAllOffer;

	public StoreOfferView() {

	}

	public StoreOfferView(String storeId) {
		super();
		this.storeId = storeId;
	}

	/**
	 * Linear scan comparing the given id with each snippet's id; an empty list gives false, and
	 * offerId must be non-null because equals is called on it.
	 */
	public boolean containsOffer(String offerId) {
		Iterator<OfferSnippet> itr = offerSnippets.iterator();
		while (itr.hasNext()) {
			if (offerId.equals(itr.next().getId())) {
				return true;
			}
		}
		return false;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getShoppingArea() {
		return shoppingArea;
	}

	public void setShoppingArea(String shoppingArea) {
		this.shoppingArea = shoppingArea;
	}

	public String getShoppingAreaId() {
		return shoppingAreaId;
	}

	public void setShoppingAreaId(String shoppingAreaId) {
		this.shoppingAreaId = shoppingAreaId;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getNumOffers() {
		return numOffers;
	}

	public void setNumOffers(int numOffers) {
		this.numOffers = numOffers;
	}

	public List<OfferSnippet> getOfferSnippets() {
		return offerSnippets;
	}

	public void setOfferSnippets(List<OfferSnippet> offerSnippets) {
		this.offerSnippets = offerSnippets;
	}

	/**
	 * Joins area and locality, e.g. "Mall Road" and "Central" give "Mall Road, Central"; an area
	 * of three characters or fewer is dropped for the locality, so "ABC" and "Central" give
	 * "Central". Both null gives "", which is cached too.
	 */
	public String getDisplayAddress() {
		if (displayAddress != null) {
			return displayAddress;
		}

		displayAddress = "";

		if (shoppingArea != null) {
			displayAddress = shoppingArea;
		}
		if (locality != null) {
			if (shoppingArea != null && shoppingArea.length() > 3) {
				displayAddress = displayAddress + ", " + locality;
			} else {
				displayAddress = locality;
			}
		}

		return displayAddress;
	}

	/**
	 * Values below 1 are shown in metres, others in kilometres truncated to one decimal: 0.4567
	 * gives "456\n mts ", 2.37 gives "2.3\n km ". GPS off or zero distance returns "" without
	 * caching, so a later call can still fill it.
	 */
	public String getDisplayDistance(boolean isGpsOn) {
		if (!isGpsOn) {
			return "";
		}
		if (distance == 0) {
			return "";
		}
		if (displayDistance != null) {
			return displayDistance;
		}

		if (distance < 1) {
			displayDistance = ((int) (distance * 1000)) + "\n mts ";
		} else {
			displayDistance = ((int) (distance * 10) / 10.0) + "\n km ";
		}
		return displayDistance;
	}

	/**
	 * Singular only for exactly one: 1 gives "1\noffer", 0 or 5 give "0\noffers" and "5\noffers".
	 */
	public String getAllOfferCountDisplay() {
		if (displayAllOffer != null) {
			return displayAllOffer;
		}
		if (numOffers == 0) {
			displayAllOffer = numOffers + "\noffers";
		} else if (numOffers == 1) {
			displayAllOffer = numOffers + "\noffer";
		} else {
			displayAllOffer = numOffers + "\noffers";
		}

		return displayAllOffer;
	}

	/**
	 * Returns the transient counter as set from outside; it is not counted from offerSnippets.
	 */
	public int getSavedOffers() {
		return savedOfferCount;
	}

	public int getNumSearchedOffers() {
		return numSearchedOffers;
	}

	public void setNumSearchedOffers(int numSearchedOffers) {
		this.numSearchedOffers = numSearchedOffers;
	}

	public int getNumStores() {
		return numStores;
	}

	public void setNumStores(int numStores) {
		this.numStores = numStores;
	}

	/**
	 * Text appears only for more than one outlet, e.g. 3 gives "See all 3 outlets"; otherwise
	 * empty.
	 */
	public String getOtherStoreText() {
		if (numStores > 1) {
			return "See all " + numStores + " outlets";
		}
		return "";
	}

}
