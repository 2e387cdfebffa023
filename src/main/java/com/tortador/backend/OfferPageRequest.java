/*
 * Request body that carries one offerId beside the common request fields.
 */
package com.tortador.backend;

/**
 * Body of the offer page calls.
 */
public class OfferPageRequest extends BaseRequest {
	private String offerId;

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}
}
