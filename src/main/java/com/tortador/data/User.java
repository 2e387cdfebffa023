package com.tortador.data;

import com.tortador.backend.RequestWrapper;
import com.tortador.backend.UserService;

import retrofit.RestAdapter;

import unnamed.AppConfig;

public class User {

	public String user_id;

	public static UserService userService = null;

	/**
	 * Builds the service on the first call and reuses it afterwards. The endpoint is read only on
	 * that first call.
	 */
	public static UserService getUserService() {
		if (userService == null) {
			RequestWrapper requestWrapper = new RequestWrapper(
					new RestAdapter.Builder().setEndpoint(AppConfig.serverUrl)
							.build());
			userService = requestWrapper.restAdapter
					.create(UserService.class);
		}

		return userService;
	}

}
