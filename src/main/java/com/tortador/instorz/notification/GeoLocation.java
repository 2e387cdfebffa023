/*
 * Read-only latitude and longitude pair; both stay 0 unless filled from data.
 */
package com.tortador.instorz.notification;

/**
 * Target point of a push message (targetLocation in its JSON).
 */
public class GeoLocation {

	private double latitude;

	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
