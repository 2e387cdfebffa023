/*
 * Search parameters for offer and store searches, with separate page counters for results and for
 * offers, plus a copy method whose filter map is independent of the original.
 */
package com.tortador.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchRequest extends BaseRequest{
	private double radiusInKm;
	private String text;
	private boolean onlyOffers;//only offer needs to be shown.
	/**
	 * Maps each filter key to a list of values. It may be null, in which case a clone gets an
	 * empty map.
	 */
	private Map<String, List<String>> filters;
	private String storeId;
	private int pageNumber;
	private int pageSize;
	private int offerPageNumber;
	private int offerPageSize;
	
	public double getRadiusInKm() {
		return radiusInKm;
	}
	public void setRadiusInKm(double radiusInKm) {
		this.radiusInKm = radiusInKm;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public boolean isOnlyOffers() {
		return onlyOffers;
	}
	public void setOnlyOffers(boolean onlyOffers) {
		this.onlyOffers = onlyOffers;
	}
	public Map<String, List<String>> getFilters() {
		return filters;
	}
	public void setFilters(Map<String, List<String>> filters) {
		this.filters = filters;
	}
	
	public String getStoreId() {
		return storeId;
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
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getOfferPageNumber() {
		return offerPageNumber;
	}
	public void setOfferPageNumber(int offerPageNumber) {
		this.offerPageNumber = offerPageNumber;
	}
	public int getOfferPageSize() {
		return offerPageSize;
	}
	public void setOfferPageSize(int offerPageSize) {
		this.offerPageSize = offerPageSize;
	}
	
	/**
	 * Advances only pageNumber; offerPageNumber is set separately.
	 */
	public void incPageNumber(){
		this.pageNumber++;
	}
	
	/**
	 * Copies the scalars and the inherited userId, latitude, longitude, locality and ref one by
	 * one, then rebuilds filters with new lists holding the same strings. For filters {"category":
	 * ["food", "fashion"]}, the clone gets a new map and a new two-element list, so adding "books"
	 * to the clone's list leaves the original with two. A null list under any key throws
	 * NullPointerException in the inner loop.
	 */
	public SearchRequest getClonedRequest(){
		SearchRequest req = new SearchRequest();
		req.userId = userId;
		req.latitude = latitude;
		req.longitude = longitude;
		req.locality = locality;
		req.offerPageNumber = offerPageNumber;
		req.offerPageSize = offerPageSize;
		req.onlyOffers = onlyOffers;
		req.pageNumber = pageNumber;
		req.pageSize = pageSize;
		req.radiusInKm = radiusInKm;
		req.storeId = storeId;
		req.text = text;
		req.filters = new HashMap<String, List<String>>();
		req.ref = ref;
		if(this.filters != null){
			Set<String> keys = filters.keySet();
			for(String key:keys){
				List<String> aFilterVal = new ArrayList<String>();
				List<String> filterVals = filters.get(key);
				for(String filterVal : filterVals){
					aFilterVal.add(filterVal);
				}
				req.filters.put(key, aFilterVal);
			}
		}
	return req;	
	}
}
