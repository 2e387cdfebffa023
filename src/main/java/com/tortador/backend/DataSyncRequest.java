/*
 * Body of the app-data sync call, carrying the data version the app currently holds.
 */
package com.tortador.backend;

public class DataSyncRequest extends BaseRequest {
   private long versionOnApp;

public long getVersionOnApp() {
	return versionOnApp;
}

public void setVersionOnApp(long versionOnApp) {
	this.versionOnApp = versionOnApp;
}
   
}
