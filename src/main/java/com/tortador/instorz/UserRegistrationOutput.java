/*
 * Wraps the userId field of the registration reply, exposed only through a getter.
 */
package com.tortador.instorz;

/**
 * Reply of the user registration call.
 */
public class UserRegistrationOutput {

	private String userId;

	public String getUserId() {
		return userId;
	}
}
