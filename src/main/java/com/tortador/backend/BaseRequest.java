/*
 * Common request body: the caller's user id, position, locality and a ref tag, with accessors;
 * every request class extends it and adds the fields of its own call.
 */
package com.tortador.backend;

/**
 * Fields every request body carries. They are public because callers also assign them directly.
 */
public class BaseRequest {
	public String userId;
	/**
	 * Latitude and longitude default to 0, so a body sent without a position carries 0, 0.
	 */
	public double latitude;
	public double longitude;
	public String locality;
	/**
	 * ref has a setter but no getter; only the public field exposes its value.
	 */
	public String ref;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
}
