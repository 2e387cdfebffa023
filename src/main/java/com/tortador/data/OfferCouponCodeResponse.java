/*
 * Holds the single coupon code string returned for an offer.
 */
package com.tortador.data;

/**
 * Reply of the coupon code call; the field name is the JSON key, casing included.
 */
public class OfferCouponCodeResponse {

	public String offerCouponCOde;
}
