/*
 * Retrofit interface that saves or removes a favorite by posting the same UserFavoriteDataInput
 * body to two paths, each answering a Boolean through a CancelableCallback.
 */
package com.tortador.backend;

import retrofit.http.Body;
import retrofit.http.POST;

public interface UserFavoritesService {
	
	public static final String SAVE_FAVORITE_PATH = "/favorite/save";
	public static final String REMOVE_FAVORITE_PATH = "/favorite/remove";
	
	
	@POST(SAVE_FAVORITE_PATH)
	void save(@Body UserFavoriteDataInput favData, CancelableCallback<Boolean> callback);
	
	@POST(REMOVE_FAVORITE_PATH)
	void remove(@Body UserFavoriteDataInput favData, CancelableCallback<Boolean> callback);
	
	

}
