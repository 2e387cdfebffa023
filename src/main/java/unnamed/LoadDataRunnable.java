/*
 * Runs after the data sync to apply the server's DataSyncOutput and then move the LoadingScreen
 * on. When a live screen and sync output exist, it copies server settings into AppConfig. It
 * updates the local database in an ORMLite transaction when the server's data version is newer
 * than MarketVersion's, copies the database to the SD card in offline mode, and rebuilds the app's
 * filter map. Afterwards it marks sync done and either starts registration or navigates, depending
 * on whether a saved user id exists.
 */
package unnamed;

import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;
import com.tortador.db.DataSyncOutput;
import com.tortador.db.DatabaseHelper;
import com.tortador.db.FilterAppData;
import com.tortador.db.InstorzDBTransaction;
import com.tortador.db.MarketVersion;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.LoadingScreen;

import java.lang.ref.WeakReference;

public final class LoadDataRunnable implements Runnable {

    /**
     * Held weakly so this runnable does not keep a finished screen alive.
     */
    private WeakReference<LoadingScreen> screenRef = null;


    public LoadDataRunnable(LoadingScreen screen) {
        screenRef = new WeakReference<LoadingScreen>(screen);
    }

    @Override
    public void run() {
        LoadingScreen screen = screenRef.get();
        // Without a live screen or a sync reply, every data step is skipped, but sync is still
        // marked done below.
        if (screen != null && LoadingScreen.getSyncOutput() != null) {
            try {
                Instorzapp app = ((Instorzapp) screen.getApplication());

                DataSyncOutput output = LoadingScreen.getSyncOutput();
                // Server settings go into AppConfig globals before anything else reads them. For
                // example, defaultOnlyOffers feeds later search calls.
                AppConfig.maxNotifications = output.getMaxNotifications();
                AppConfig.periodicLocIntervalSeconds = output.getPeriodicLocInterval();
                AppConfig.latestVersion = output.getCurrentAppVersion();
                AppConfig.minVersion = output.getMinAppVersion();
                AppConfig.defaultOnlyOffers = output.isDefaultFilter();
                AppConfig.notificationStartMinute = output.getNotificationStartMinute();
                AppConfig.notificationEndMinute = output.getNotificationEndMinute();
                AppConfig.locStartMinute = output.locStartTimeMin;
                AppConfig.locEndMinute = output.locEndTimeMin;
                AppConfig.notRecycleWindow = output.notRecycleWindow;
                LoadingScreen.setUpdateChecked(screen, true);

                //check for version and sync
                if (output.getVersion() > MarketVersion.getMarketVersion()) {
                    DatabaseHelper helper = app.dbManager
                            .getDatabaseHelper(screen.getApplicationContext());
                    try {
                        // The whole update is one transaction, so a failure rolls it back and is
                        // only logged; the helper is released either way.
                        TransactionManager.callInTransaction(helper.getConnectionSource(),
                                new InstorzDBTransaction(output));

                    } catch (Exception e) {
                        Log.e("DBUPDATE", "db update failed" + e.toString());
                    } finally {
                        app.dbManager.releaseHelper();
                    }

                    // case where copy db to sdcard needed after sync
                    if (AppConfig.offlineMode) {
                        // sync db with sdcard
                        app.dbManager
                                .getDatabaseHelper(screen.getApplicationContext());

                        // As everywhere here, the helper is acquired before the database is
                        // touched and released after, even when the copy fails.
                        try {
                            app.dbManager.copyDBToSDCard(app.getApplicationContext());
                        } finally {
                            app.dbManager.releaseHelper();
                        }
                    }
                }
                // The filter data is rebuilt after every sync reply, not only after a database
                // update.
                app.dbManager
                        .getDatabaseHelper(screen.getApplicationContext());
                try {
                    if (app.filterMap != null) {
                        // The old filterMap is emptied before being replaced, while
                        // filterSelections is cleared in place and passed to getFilterMap to be
                        // filled again.
                        app.filterMap.clear();
                    }
                    if (app.filterSelections != null) {
                        app.filterSelections.clear();
                    }
                    app.filterMap = FilterAppData.getFilterMap(app.filterSelections);
                } finally {
                    app.dbManager.releaseHelper();
                }
            } catch (Exception e) {
            }
        }
        // Reached even when a step above threw an exception, so the loading flow continues.
        LoadingScreen.setSyncDone(true);
        if (screen != null ) {
            // A blank saved user id leads to registration; otherwise the id is set on the app and
            // the screen navigates on.
            if (ValidationUtils.isBlank(LoadingScreen.getSavedUserId())) {
                LoadingScreen.startRegistration(screen);
            } else {
                Instorzapp.setUserId(LoadingScreen.getSavedUserId());
                LoadingScreen.navigate(screen);
            }
        }

    }

}
