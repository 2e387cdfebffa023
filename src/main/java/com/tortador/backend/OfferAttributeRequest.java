/*
 * Request body that names one offer by offerId, on top of the common fields.
 */
package com.tortador.backend;

/**
 * Body of both the coupon code call and the terms and conditions call.
 */
public class OfferAttributeRequest extends BaseRequest {
	private String offerId;

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}
}
