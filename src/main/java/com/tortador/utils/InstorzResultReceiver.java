/*
 * Forwards geocoder results to a StatusListener. Code 1 passes the "RESULT_DATA_KEY" string to
 * onStatus; any other code calls onFinished. callback must be set before a result arrives.
 */
package com.tortador.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import unnamed.StatusListener;

public class InstorzResultReceiver extends ResultReceiver {
	public StatusListener callback;

	@Override
	protected void onReceiveResult(int resultCode, Bundle bundle) {
		if (resultCode == 1) {
			String userloc = bundle.getString("RESULT_DATA_KEY");
			callback.onStatus(userloc);
		} else {
			callback.onFinished();
		}

	}

	protected InstorzResultReceiver() {

		super((Handler) null);
	}

}
