/*
 * Wraps one terms-and-conditions text, set by the constructor and readable or replaceable through
 * a getter and setter.
 */
package com.tortador.data;

public class TermsAndConditionResponse {

	public TermsAndConditionResponse(String termsAndCondition) {
		super();
		this.termsAndCondition = termsAndCondition;
	}

	private String termsAndCondition;

	public String getTermsAndCondition() {
		return termsAndCondition;
	}

	public void setTermsAndCondition(String termsAndCondition) {
		this.termsAndCondition = termsAndCondition;
	}

}
