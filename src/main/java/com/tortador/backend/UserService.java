/*
 * Retrofit endpoints for user registration, profile update, preferences, friends, location and
 * analytics events, each posting one object as the request body to a path under /user. Methods
 * that take a CancelableCallback return nothing and deliver their result through it.
 * register(UserDataInput) and update instead return their result directly, so they block the
 * calling thread until the server answers.
 */
package com.tortador.backend;

import com.tortador.data.UserPreferences;
import com.tortador.instorz.UserDataInput;
import com.tortador.instorz.UserRegistrationOutput;

import retrofit.http.Body;
import retrofit.http.POST;

public interface UserService {
	public static final String REGISTER_NEW_USER_PATH = "/user/register";

	public static final String UPDATE_USER_PATH = "/user/update";
	
	public static final String UPDATE_USER_PREFERENCE_PATH = "/user/update/pref";
	
	public static final String FETCH_USER_PREFERENCE_PATH = "/user/fetch/pref";
	
	public static final String UPDATE_USER_FRIEND_PATH = "/user/update/friend";
	
	public static final String UPDATE_USER_LOCATION_PATH = "/user/update/location";
	
	public static final String LOG_BI_EVENT = "/user/bi";
	

	@POST(REGISTER_NEW_USER_PATH)
	void register(@Body UserDataInput  userData, CancelableCallback<UserRegistrationOutput> callback);

	/**
	 * Same path as the callback overload; because it is blocking, Android does not allow it on the
	 * main thread.
	 */
	@POST(REGISTER_NEW_USER_PATH)
	UserRegistrationOutput register(@Body UserDataInput  userData);

	/**
	 * Blocking call used by GCMRegisterIntentService from its worker thread; the boolean is the
	 * value read from the server's reply.
	 */
	@POST(UPDATE_USER_PATH)
	boolean update(@Body UserDataInput  userData);
	
	@POST(UPDATE_USER_PREFERENCE_PATH)
	void updateUserPreference(@Body UserPreferences  userPreference, CancelableCallback<Void> callback);
	
	@POST(FETCH_USER_PREFERENCE_PATH)
	void fetchUserPreference(@Body UserPreferenceFetchRequest  pref, CancelableCallback<UserPreferences> callback);
	
	@POST(UPDATE_USER_FRIEND_PATH)
	void friendsUpdate(@Body UserFriendsDataInput  userFriends, CancelableCallback<Void> callback);
	
	@POST(UPDATE_USER_LOCATION_PATH)
	void locationUpdate(@Body LocationUpdateReq  userLocation, CancelableCallback<Void> callback);
	
	@POST(LOG_BI_EVENT)
	void logBIEvent(@Body BIEventRequest  event, CancelableCallback<Boolean> callback);
	

}
