/*
 * Holds a user id and lazily builds one shared Retrofit UserService against AppConfig.serverUrl,
 * which every later getUserService call reuses.
 */
package com.tortador.data;

import com.tortador.backend.UserService;

import retrofit.RestAdapter;

import unnamed.AppConfig;

public class User {

	public String user_id;

	public static UserService userService = null;

	public static UserService getUserService() {
		if (userService == null) {
			userService = new RestAdapter.Builder().setEndpoint(AppConfig.serverUrl)
					.build().create(UserService.class);
		}

		return userService;
	}

}
