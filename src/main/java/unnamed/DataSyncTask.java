/*
 * Background task that asks the backend for app data for the current user and stores the reply on
 * LoadingScreen. doInBackground forwards to fetchAppData, which builds a DataSyncRequest and hands
 * it to the application's request wrapper.
 */
package unnamed;

import android.os.AsyncTask;

import com.tortador.backend.DataSyncRequest;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.LoadingScreen;

public class DataSyncTask extends AsyncTask<Long, Void, Void> {

    final LoadingScreen screen;

    @Override
    protected Void doInBackground(Long... params) {
        return fetchAppData(params);
    }

    public DataSyncTask(LoadingScreen screen) {

        this.screen = screen;

    }


    protected Void fetchAppData(Long... params) {

        Long versionOnApp = null;
        // The app's data version is an optional first argument; with no arguments it stays null
        // and is sent as null.
        if (params != null && params.length > 0) {
            versionOnApp = params[0];
        }
        DataSyncRequest out = new DataSyncRequest();
        out.setUserId(Instorzapp.userInfoManager.getUserId());
        out.setVersionOnApp(versionOnApp);
        try {
            // Any exception is swallowed, so a failed call leaves the stored sync output as it
            // was.
            LoadingScreen.setSyncOutput(LoadingScreen.getApp(screen).getRequestWrapper()
                    .getAppData(out, null, null));
        } catch (Exception e) {
        }

        return null;
    }
}
