/*
 * Lets the user edit preferred categories. onCreate shows a spinner and fetches the user's
 * preferences from the server under the "fetchuserpref" tag, unless the SharedPreferences flag
 * "userprefsync" is already set. In that case the categories are read from app.userPreferences or
 * initialized from the stored preferences. onSuccess saves the fetched preferences and fills the
 * categories and selectedCategories lists, which CategoryAdapter reads through the static
 * accessors. onStart loads the CATEGORY filter list and refetches if an earlier fetch was dropped.
 * onStop cancels the fetch and releases the database helper that onStart acquired.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.UserPreferenceFetchRequest;
import com.tortador.data.UserPreferences;
import com.tortador.db.FilterAppData;
import com.tortador.viewutils.IconTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceEditBackListener;
import unnamed.PreferenceEditSaveListener;
import unnamed.CategoryItemClickListener;
import unnamed.CategoryAdapter;

public class PreferenceEditActivity extends Activity implements ServerResponseListener {

	private ListView listView;
	private View doneButton;
	private ProgressBar progressBar;

	private Instorzapp app;
	private ActionBar actionBar;
	private TextView actionBarText;
	private List<String> filterCategories;
	private LayoutInflater inflater;
	/**
	 * The user's current categories. onSuccess replaces this list with the preferences' own list
	 * object, so changes to it reach app.userPreferences.categories.
	 */
	private List<String> categories = new ArrayList<String>();
	/**
	 * The categories currently marked as selected. Both sync paths append to it.
	 */
	private List<String> selectedCategories = new ArrayList<String>();
	public SharedPreferences prefs = null;
	private CategoryItemClickListener categoryClickListener = null;

	/**
	 * These static accessors expose private fields to code outside the class.
	 */
	public static Instorzapp getApp(PreferenceEditActivity a) {
		return a.app;
	}

	public static View getDoneButton(PreferenceEditActivity a) {
		return a.doneButton;
	}

	public static List<String> getFilterCategories(PreferenceEditActivity a) {
		return a.filterCategories;
	}

	public static LayoutInflater getInflater(PreferenceEditActivity a) {
		return a.inflater;
	}

	public static List<String> getCategories(PreferenceEditActivity a) {
		return a.categories;
	}

	public static List getSelectedCategories(PreferenceEditActivity a) {
		return a.selectedCategories;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preference_edit);

		app = (Instorzapp) this.getApplication();
		inflater = getLayoutInflater();

		listView = (ListView) findViewById(R.id.select_category_list);
		listView.setAdapter(new CategoryAdapter(this));

		doneButton = findViewById(R.id.select_done);
		progressBar = (ProgressBar) findViewById(R.id.loaderprogressbar);
		prefs = getApplicationContext().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);

		// The Done button starts hidden, and setupDoneButton shows it once at least three
		// categories are known.
		doneButton.setVisibility(View.GONE);
		syncPreferences();
		setupActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The database helper is acquired on each start and released in onStop, and loadFilters
		// runs after it.
		app.dbManager.getDatabaseHelper((getApplicationContext()));
		loadFilters();
		// Fetches again when onStop or an error dropped the fetch before the preferences came.
		if (!prefs.getBoolean("userprefsync", false) && !app.getRequestWrapper().requestPending("fetchuserpref"))
			syncPreferences();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart fetches again if this drops the fetch.
		app.getRequestWrapper().cancelRequest("fetchuserpref");
		app.dbManager.releaseHelper();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	private void setupActionBar() {
		// setup action bar
		actionBar = getActionBar();
		app.configureActionBar(actionBar);
		// inflate custom actionbar
		View actionBarView = getLayoutInflater().inflate(
				R.layout.homescreen_actionbar, null);
		actionBarView.findViewById(R.id.recentview_icon).setVisibility(
				View.GONE);
		actionBarView.findViewById(R.id.savedoffer_icon).setVisibility(
				View.GONE);
		actionBarView.findViewById(R.id.activity_action_container)
				.setOnClickListener(new PreferenceEditBackListener(this));
		((IconTextView) actionBarView.findViewById(R.id.activity_action_icon))
				.setText(R.string.back_thin);
		actionBarText = (TextView) actionBarView.findViewById(R.id.action_bar_text);
		actionBarText.setText("");
		actionBar.setCustomView(actionBarView);
	}

	private void loadFilters() {
		// When filterMap is absent it is built here first; filterCategories is then read from it.
		if (app.filterMap == null) {
			app.filterMap = FilterAppData.getFilterMap(app.filterSelections);
		}
		// filterCategories holds the list stored under the "CATEGORY" key, which may be null if
		// that key is missing.
		this.filterCategories = app.filterMap.get("CATEGORY");
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	private void syncPreferences() {

		// With no stored sync flag, the list and Done button are hidden behind the spinner until
		// onSuccess or onError. Cancelling the tag first leaves at most one fetch pending.
		if (prefs.getBoolean("userprefsync", false) == false) {
			listView.setVisibility(View.GONE);
			doneButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			UserPreferenceFetchRequest prefRequest = new UserPreferenceFetchRequest();
			prefRequest.setUserId(Instorzapp.getUserId());
			app.getRequestWrapper().cancelRequest("fetchuserpref");
			app.getRequestWrapper().fetchUserPreferences(prefRequest, "fetchuserpref",
					new CancelableCallback<UserPreferences>(this, "fetchuserpref"));
		} else {
			// Preferences already synced are rebuilt from SharedPreferences only when the app does
			// not already hold them in memory.
			if (app.userPreferences == null) {
				app.userPreferences = new UserPreferences();
				UserPreferences.initialize(prefs, app.userPreferences);
			}
			for (String category : app.userPreferences.categories) {
				selectedCategories.add(category);
				categories.add(category);
			}

			listView.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			setupDoneButton();
		}
	}

	private void setupDoneButton() {
		// Fewer than three categories keep Done hidden: 2 hides it and 3 shows it. The save
		// listener is attached in either case.
		if (categories.size() < 3) {
			doneButton.setVisibility(View.GONE);
		} else {
			doneButton.setVisibility(View.VISIBLE);
		}
		doneButton.setOnClickListener(new PreferenceEditSaveListener(this));
	}
	
	public static CategoryItemClickListener getCategoryClickListener(PreferenceEditActivity a) {
		return a.ensureCategoryClickListener();
	}
	
	/**
	 * Created on first use, so every caller shares one listener instance.
	 */
	private CategoryItemClickListener ensureCategoryClickListener() {
		if (categoryClickListener == null) {
			categoryClickListener = new CategoryItemClickListener(this);
		}
		return categoryClickListener;
	}

	@Override
	public void onError(InstorzServerError e) {
		// The error is shown in place of the spinner; the next onStart fetches again.
		app.getRequestWrapper().cancelRequest("fetchuserpref");
		progressBar.setVisibility(View.GONE);
		Toast.makeText(this, e.getErrorMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(Object response, InstorzServerResponse serverResponse) {
		app.getRequestWrapper().cancelRequest("fetchuserpref");
		// A null payload leaves the spinner showing.
		if (response == null) {
			return;
		}

		app.userPreferences = (UserPreferences) response;
		// Writes the fetched preferences to SharedPreferences.
		app.userPreferences.save(prefs);
		categories = app.userPreferences.categories;
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		if (categories.size() >= 3) {
			doneButton.setVisibility(View.VISIBLE);
		}

		for (String category : categories) {
			selectedCategories.add(category);
		}

		setupDoneButton();
	}

}
