/*
 * Posts the app's data version to the v2 sync endpoint, either asynchronously through a callback
 * or blocking and returning the output.
 */
package com.tortador.backend;

import com.tortador.db.DataSyncOutput;

import retrofit.http.Body;
import retrofit.http.POST;

public interface DataSyncService {
	static String APPDATA_SYNC_PATH = "/appdata/sync";
	static String APPDATA_SYNC_PATH_V2 = "/appdata/syncv2";

	@POST(APPDATA_SYNC_PATH_V2)
	void syncV2(@Body DataSyncRequest request, CancelableCallback<DataSyncOutput> callback);

	@POST(APPDATA_SYNC_PATH_V2)
	DataSyncOutput synchronousData(@Body DataSyncRequest request);
}
