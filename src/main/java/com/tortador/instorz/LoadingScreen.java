/*
 * Runs as the startup activity: while started, it prepares local caches and the database helper,
 * starts a data sync task at most once, and posts a LoadDataRunnable for 3500 ms later. It then
 * routes to an update dialog, the login screen, category selection or the home screen. Backend
 * registration starts in registerUser and ends in onSuccess or onError, and both call
 * checkUpdateAndNavigate. The user id, sync-done flag and sync output are static fields that
 * helper classes reach through static accessors; onCreate clears two of them and onDestroy clears
 * all three.
 */
package com.tortador.instorz;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AppEventsLogger;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.RequestWrapper;
import com.tortador.backend.ServerResponseListener;
import com.tortador.background.GCMRegisterIntentService;
import com.tortador.data.UserPreferences;
import com.tortador.db.DataSyncOutput;
import com.tortador.db.FeedData;
import com.tortador.db.MarketVersion;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.DataSyncTask;
import unnamed.DeviceIdUpdateTask;
import unnamed.EmailUpdateTask;
import unnamed.UpdateDialogFragment;
import unnamed.GoogleLocationTracker;
import unnamed.LoadDataRunnable;
import unnamed.LocationTrackerListener;
import unnamed.TaskChainExecutor;
import unnamed.ValidationUtils;

public class LoadingScreen extends Activity implements ServerResponseListener, LocationTrackerListener{
	/**
	 * Static, so it outlives an instance; onCreate loads it from userInfoManager and a successful
	 * registration replaces it. onError reads it to choose between retrying and navigating, and
	 * onDestroy resets it to empty.
	 */
	private static String userId = "";
	private Instorzapp app;
	/**
	 * Static flag written through setSyncDone; onStart skips the load task once it is true, and
	 * update dialogs are considered only while it and updateChecked are both true.
	 */
	private static boolean loadingFinished = false;
	/**
	 * Blocks a second registration request; it is set just before the request is sent and cleared
	 * in onError.
	 */
	private boolean registering = false;
	private Intent launchIntent = null;
	private static DataSyncOutput syncOutput = null;
	private boolean updateChecked = false;
	SharedPreferences preferences = null;
	private GoogleLocationTracker playServicesHelper;
	private Handler handler = null;
	private DataSyncTask loadTask = null;
	/**
	 * Keeps onError's no-network redirect to login from running more than once.
	 */
	private boolean loginRedirected = false;
	private boolean loginPending = false;

	/**
	 * These static accessors take the instance and let other classes reach private state.
	 */
	public static Instorzapp getApp(LoadingScreen current) {
		return current.app;
	}

	public static String getSavedUserId() {
		return userId;
	}

	public static void setSyncDone(boolean done) {
		LoadingScreen.loadingFinished = done;
	}
	
	public static void setUpdateChecked(LoadingScreen current, boolean updateChecked) {
		current.updateChecked = updateChecked;
	}

	public static DataSyncOutput getSyncOutput() {
		return LoadingScreen.syncOutput;
	}

	public static void setSyncOutput(DataSyncOutput syncOutput) {
		LoadingScreen.syncOutput = syncOutput;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static state may remain from an earlier instance, so the output and finished flag are
		// cleared before this instance starts its own sync.
		LoadingScreen.syncOutput = null;
		LoadingScreen.loadingFinished = false;
		setContentView(R.layout.activity_loading_screen);
		this.app = (Instorzapp) this.getApplication();
		this.preferences = this.getApplicationContext()
				.getSharedPreferences("instorz_preferences",
						Context.MODE_PRIVATE);
		launchIntent = getIntent();
		if (launchIntent != null && launchIntent.getData() != null) {
			Instorzapp.shareUrl(this, null, launchIntent.getData(), "shareurl");
		}
		LoadingScreen.userId = Instorzapp.userInfoManager
				.getUserId();
	}

	protected void onResume() {
		super.onResume();
		// Added here and removed in onStop, so location callbacks reach this activity only between
		// resume and stop.
		if(playServicesHelper != null)
			playServicesHelper.listeners.add(this);
		AppEventsLogger.activateApp(this);
	};

	protected void onPause() {
		super.onPause();
		if(playServicesHelper != null)
			playServicesHelper.removeUpdates();
		AppEventsLogger.deactivateApp(this);
	};

	protected void onStart() {
		super.onStart();
		if(playServicesHelper != null)
			playServicesHelper.connect();
		this.syncUserPreferences();
		if (!Instorzapp.savedOffersCache.loaded)
			app.loadSavedOffers();
		if (!Instorzapp.recentViewsCache.loaded)
			app.loadRecentViews();
		// Acquires the database helper that onStop releases, keeping the two calls paired across
		// start/stop cycles.
		app.dbManager
				.getDatabaseHelper(getApplicationContext());
		FeedData.deleteOldFeeds();

		// The load task starts only once per instance lifetime. A return from the background, before
		// or after the sync has finished, does not start it again.
		if (!LoadingScreen.loadingFinished && loadTask == null) {
			this.startLoadTask();
		}
	}

	protected void onStop() {
		if (playServicesHelper != null) {
			playServicesHelper.cancelTimeout();
			// Timeout, updates, listener and connection are torn down before the database helper
			// is released.
			playServicesHelper.removeUpdates();
			playServicesHelper.listeners.remove(this);
			playServicesHelper.disconnect();
			
		}
		app.dbManager.releaseHelper();
		super.onStop();
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (playServicesHelper != null) {
			boolean resolving = playServicesHelper.resolving;
			// Puts the helper's resolving flag into the saved-state bundle under resolving_error.
			outState.putBoolean("resolving_error", resolving);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (playServicesHelper != null)
			playServicesHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void syncUserPreferences() {
		// Builds app-wide UserPreferences only when the userprefsync flag is set and none exists
		// yet, so later onStart calls leave it untouched.
		if (preferences.getBoolean("userprefsync", false)
				&& app.userPreferences == null) {
			app.userPreferences = new UserPreferences();
			UserPreferences.initialize(this.preferences,
					app.userPreferences);
		}
	}

	private void startLoadTask() {
		loadTask = null;
		loadTask = new DataSyncTask(this);
		// The sync version depends on connectivity. It is 0 on Wi-Fi in offline mode, the stored
		// market version on Wi-Fi otherwise, and Long.MAX_VALUE without Wi-Fi.
		if (app.isWifiConnected()) {
			if (AppConfig.offlineMode == true) {
				long version = 0;
				loadTask.execute(version);
			} else {
				long version = MarketVersion.getMarketVersion();
				loadTask.execute(version);
			}

		} else {
			long version = Long.MAX_VALUE;
			loadTask.execute(version);
		}

		// LoadDataRunnable runs after 3500 ms whatever the task is doing; onDestroy removes it if
		// the screen goes away first.
		handler = new Handler();
		handler.postDelayed(new LoadDataRunnable(this), 3500);
	}

	public static void navigate(LoadingScreen current) {
		current.checkUpdateAndNavigate();
	}

	private void checkUpdateAndNavigate() {

		// The forced dialog (last argument 0) takes precedence over the optional one (1), and
		// showing either one stops navigation here.
		if (LoadingScreen.loadingFinished && updateChecked) {
			if (this.isVersionBelow(AppConfig.minVersion)) {
				// Create an instance of the dialog fragment and show it
				DialogFragment forceDialog = UpdateDialogFragment
						.newInstance(
								"inStorz needs to be updated",
								"A new update for inStorz is now available. We request you to please permit the update to continue enjoying inStorz.",
								0);
				forceDialog.show(getFragmentManager(), "networkdialog");
				return;
			} else if (this.isVersionBelow(AppConfig.latestVersion)) {
				DialogFragment updDialog = UpdateDialogFragment
						.newInstance(
								"inStorz new version available",
								"A new update for inStorz is now available. We request you to please permit the update to continue enjoying inStorz.",
								1);
				updDialog.show(getFragmentManager(), "networkdialog");
				return;
			}

		}

		// Goes to login when isSessionValid returns true or the showlogin preference is still
		// true, which is its default. Otherwise, category selection with the starthomescreen extra
		// opens until the selectcategory preference is set, and after that the home screen opens.
		if (!this.isSessionValid() && !preferences.getBoolean("showlogin", true)) {
			if (!preferences.getBoolean("selectcategory", false)) {
				Intent intent = new Intent(LoadingScreen.this,
						SelectCategoryActivity.class);
				intent.putExtra("starthomescreen", true);
				this.startActivity(intent);
				finish();
			} else {
				this.startActivityAndFinish(HomeScreen.class);
			}
		} else {
			this.startActivityAndFinish(LoginScreen.class);
		}
	}

	private <T> void startActivityAndFinish(Class<T> actClass) {
		startActivity(new Intent(LoadingScreen.this, actClass));
		finish();
	}

	/**
	 * Returns true only when no Facebook id is stored and the current time is past the login-skip
	 * expiry; true sends checkUpdateAndNavigate to login. With no id and the 7-day expiry saved by
	 * LoginScreen.skipLoginTemporarily, it stays false until that expiry passes.
	 */
	private boolean isSessionValid() {
		return ValidationUtils.isBlank(Instorzapp.userInfoManager
				.getFbId()) && System.currentTimeMillis() > Instorzapp.userInfoManager
				.getLoginSkipExpiry();
	}

	public static void startRegistration(LoadingScreen current) {
		current.registerUser();
	}

	private void registerUser() {
		if (registering == false) {
			// The device id and email update tasks go to a TaskChainExecutor before the
			// registration request is sent.
			TaskChainExecutor chain = new TaskChainExecutor();
			List backendTasksChain = new ArrayList(2);
			DeviceIdUpdateTask deviceIdTask = new DeviceIdUpdateTask(this);
			backendTasksChain.add(deviceIdTask);
			EmailUpdateTask emailTask = new EmailUpdateTask(this);
			backendTasksChain.add(emailTask);
			chain.executeAll(backendTasksChain);

			UserInfoManager userInfoM = Instorzapp.userInfoManager;
			UserDataInput user = userInfoM.getUserData(userInfoM.getPropertiesToSync());
			registering = true;
			// This tag matches the check in onSuccess and the cancelRequest calls in onError,
			// onSuccess and onDestroy.
			RequestWrapper.registerUser(user, "registerUserReq",
					new CancelableCallback<>(this,
							"registerUserReq"));
		}
	}

	private void startGcmService() {
		Intent gcmIntent = new Intent(this, GCMRegisterIntentService.class);
		startService(gcmIntent);
	}

	@Override
	protected void onDestroy() {
		// Cancels pending registration and drops queued runnables, which covers the load check and
		// any registration retry. It then resets the shared static state and cancels the sync
		// task, so a later instance starts clean.
		app.getRequestWrapper().cancelRequest("registerUserReq");
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		LoadingScreen.loadingFinished = false;
		syncOutput = null;
		userId = "";
		if (loadTask != null && !loadTask.isCancelled())
			loadTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onError(InstorzServerError error) {
		// With no network, this redirects to login at most once per instance, and nothing else
		// runs.
		if(!this.app.isNetworkConnected() && !loginRedirected){
			this.loginRedirected = true;
			startActivityAndFinish(LoginScreen.class);
			return;
		}
		app.getRequestWrapper().cancelRequest("registerUserReq");
		registering = false;
		// With no user id yet, every error retries registration after the same 3500 ms pause as the
		// sync check, while this screen is not finishing; onDestroy removes a pending retry. With
		// an id, that id is used and navigation continues.
		if (ValidationUtils.isBlank(LoadingScreen.userId)) {
			if (!isFinishing())
				handler.postDelayed(new Runnable() {
					public void run() {
						registerUser();
					}
				}, 3500);
		} else {
			Instorzapp.setUserId(LoadingScreen.userId);
			checkUpdateAndNavigate();
		}
	}

	@Override
	public void onSuccess(Object output, InstorzServerResponse response) {
		// Only the registration response is handled: the new id is saved and given to the app,
		// then GCM registration starts and navigation runs.
		if (response.requestTag == "registerUserReq") {
			app.getRequestWrapper().cancelRequest("registerUserReq");
			LoadingScreen.userId = ((UserRegistrationOutput) output).getUserId();
			Instorzapp.userInfoManager.saveUserId(LoadingScreen.userId);
			Instorzapp.setUserId(LoadingScreen.userId);
			startGcmService();
			checkUpdateAndNavigate();
		}
	}

	public boolean isVersionBelow(String inputVersion) {
		boolean result = false;
		try {
			String version = this.getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			// versionName is compared through compareVersions. Any exception counts as "not below".
			int comparison = compareVersions(version, inputVersion);
			// For example, an installed 1.4 against a required 1.10 compares 4 with 10, giving a
			// negative result and therefore true.
			if (comparison < 0)
				result = true;
		} catch (Exception e) {

		}

		return result;
	}
	
	/**
	 * Compares dotted versions part by part as numbers, so "2.10" is above "2.9". A missing part
	 * counts as 0 ("2.5" equals "2.5.0"), and only the digits of a part are read.
	 */
	public static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// The "0" prefix lets a missing or digit-free part parse as 0. Comparing "2.10" with
			// "2.9b" reads 10 against 9 in part two, so the result is positive.
			int c = Integer.compare(Integer.parseInt("0" + (i < x.length ? x[i].replaceAll("\\D", "") : "")),
					Integer.parseInt("0" + (i < y.length ? y[i].replaceAll("\\D", "") : "")));
			if (c != 0)
				return c;
		}
		return 0;
	}

	@Override
	public void onConnected() {
		// Once the location client connects, it is asked for the last known location.
		playServicesHelper.getLastLocation();
	}
	
	private void handleLocation(Location loc){
	}

	@Override
	public void onLocation(Location loc) {
		handleLocation(loc);
	}
	
	@Override
	public void onLocationError() {
		// On a location error, and likewise when the connection is unavailable, the app is asked
		// to request a location update through the same helper.
		app.requestLocationUpdate(this.playServicesHelper);
	}

	@Override
	public void onConnectionUnavailable() {
		app.requestLocationUpdate(this.playServicesHelper);
	}
	
	@Override
	public void onLocationUnavailable() {
		handleLocation(null);
	}
	
	@Override
	public void onStopped() {
		handleLocation(null);
	}

}
