/*
 * Shows the user's profile preferences and wires the controls that edit them. onCreate binds the
 * views, opens the "instorz_preferences" SharedPreferences and calls loadUserPreferences. That
 * method either rebuilds the preferences from the file when its "userprefsync" flag is true, or
 * requests them from the server under the tag "getuserprefreq" with this activity as listener.
 * onSuccess stores the server result on the application and in the file. Both paths end in
 * applyPreferences, which sets the switches, gender highlight, name and date of birth and then
 * attaches the gender and name listeners. Listener classes elsewhere reach private state through
 * the static accessors, and each lifecycle callback is forwarded to the Facebook
 * UiLifecycleHelper.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.UserPreferenceFetchRequest;
import com.tortador.data.UserPreferences;
import com.tortador.viewutils.IconTextView;
import com.tortador.viewutils.InstorzEditText;

import unnamed.BackClickListener;
import unnamed.DatePickerClickListener;
import unnamed.FacebookHandler;
import unnamed.FacebookLoginListener;
import unnamed.EditProfileSessionCallback;
import unnamed.FeedFlagChangeListener;
import unnamed.FemaleClickListener;
import unnamed.FontStyle;
import unnamed.MaleClickListener;
import unnamed.NotificationFlagChangeListener;
import unnamed.SavePreferencesClickListener;
import unnamed.TypefaceLoader;
import unnamed.UserNameEditorActionListener;

public class EditProfileActivity extends Activity implements
		ServerResponseListener, FacebookLoginListener {

	private TextView actionBarTitle;
	private ActionBar actionBar;
	private Switch  notificationSwitch;
	private Instorzapp app;
	private InstorzEditText usernameField;
	private Switch socialSwitch;
	private View socialFeedRoot;
	private TextView dobText;
	private ProgressBar loaderProgressBar;
	private View maleRoot;
	private View femaleRoot;
	/**
	 * Written and read only through setPrefsChanged and isPrefsChanged; it starts false for each
	 * new activity instance.
	 */
	private boolean prefsChanged = false;
	/**
	 * Null until onCreate opens it, so onStart, loadUserPreferences and onSuccess all depend on
	 * onCreate having run first.
	 */
	public  SharedPreferences prefs = null;
	private View doneButton;
	private UiLifecycleHelper facebookHelper;
	private FacebookHandler loginHelper;
	/**
	 * Static accessors of this form take the activity as an argument so listener classes in
	 * another package can reach its private fields; they hand out the live view objects.
	 */
	public static Instorzapp getApp(EditProfileActivity thisObj) {
		return thisObj.app;
	}

	public static InstorzEditText getUsernameField(EditProfileActivity thisObj) {
		return thisObj.usernameField;
	}

	public static TextView getDobText(EditProfileActivity thisObj) {
		return thisObj.dobText;
	}

	public static View getMaleRoot(EditProfileActivity thisObj) {
		return thisObj.maleRoot;
	}

	public static View getFemaleRoot(EditProfileActivity thisObj) {
		return thisObj.femaleRoot;
	}

	/**
	 * Built when the instance is constructed, so it already exists when onCreate passes it to the
	 * UiLifecycleHelper.
	 */
	private Session.StatusCallback sessionCallback = new EditProfileSessionCallback(
			this);
	public static void setPrefsChanged(EditProfileActivity thisObj,
			boolean prefsChanged) {
		thisObj.prefsChanged = prefsChanged;
	}

	public static boolean isPrefsChanged(EditProfileActivity thisObj) {
		return thisObj.prefsChanged;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
		app = (Instorzapp) getApplication();
		// The helper must be created here because onStop, onPause, onResume, onDestroy,
		// onSaveInstanceState and onActivityResult all forward to it without a null check.
		facebookHelper = new UiLifecycleHelper(this, sessionCallback);
		facebookHelper.onCreate(savedInstanceState);
		loginHelper = new FacebookHandler(this);
		notificationSwitch = (Switch) findViewById(R.id.notificationSwitch);
		socialFeedRoot  = findViewById(R.id.socialfeedroot);
		socialSwitch = (Switch)findViewById(R.id.socialSwitch);
		usernameField = (InstorzEditText) findViewById(R.id.username);
		dobText = (TextView) findViewById(R.id.dobtext);
		loaderProgressBar = (ProgressBar) findViewById(R.id.loaderprogressbar);
		maleRoot = findViewById(R.id.maleroot);
		femaleRoot = findViewById(R.id.femaleroot);
		// The same file is written back in onSuccess.
		prefs = getApplicationContext().getSharedPreferences(
				"instorz_preferences", Context.MODE_PRIVATE);
		doneButton = findViewById(R.id.select_done);
		// loadUserPreferences needs prefs and the progress bar, which are assigned above. When the
		// cached branch applies, applyPreferences sets the switches before setupSocialSwitch and
		// setupNotificationSwitch attach their listeners, so those first setChecked calls reach no
		// listener. A later onSuccess runs with the listeners already attached.
		loadUserPreferences();
		setupDoneButton();
		setupActionBar();
		setupSocialSwitch();
		setupNotificationSwitch();
		setupDobClick();
		setupPlaceholder();
		usernameField.setTypeface(TypefaceLoader.getTypeface(getApplicationContext(), FontStyle.REGULAR));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Fetches again when onStop or an error dropped the fetch before the preferences came.
		if (!prefs.getBoolean("userprefsync", false) && !app.getRequestWrapper().requestPending("getuserprefreq"))
			loadUserPreferences();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Drops the outstanding preference fetch by its tag once the screen is no longer visible;
		// onStart fetches again.
		app.getRequestWrapper().cancelRequest("getuserprefreq");
		facebookHelper.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		facebookHelper.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		facebookHelper.onResume();
		AppEventsLogger.activateApp(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		facebookHelper.onDestroy();

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookHelper.onSaveInstanceState(outState);
	}
	/**
	 * The server branch cancels any request still held under the tag before issuing the new one,
	 * and shows the progress bar until onSuccess or onError hides it. In the cached branch an
	 * existing app.userPreferences wins over the file; the file is read only when none is set yet.
	 */
	private void loadUserPreferences() {
		if (prefs.getBoolean("userprefsync", false) == false) {
			UserPreferenceFetchRequest preferenceFetchRequest = new UserPreferenceFetchRequest();
			preferenceFetchRequest.setUserId(Instorzapp.getUserId());
			loaderProgressBar.setVisibility(View.VISIBLE);
			app.getRequestWrapper().cancelRequest("getuserprefreq");
			app.getRequestWrapper().fetchUserPreferences(
					preferenceFetchRequest, "getuserprefreq",
					new CancelableCallback(this,"getuserprefreq"));
		} else {
			loaderProgressBar.setVisibility(View.GONE);
			if(app.userPreferences==null){
				app.userPreferences=new UserPreferences();
				UserPreferences.initialize(prefs,app.userPreferences);
			}
			applyPreferences();
		}

	}

	/**
	 * Replaces the action bar with the home screen layout, hides its recent and saved-offer icons,
	 * and turns its action container into a back button with the title Edit Profile.
	 */
	private void setupActionBar() {
		actionBar = getActionBar();
		app.configureActionBar(actionBar);
		final LayoutInflater layoutInflater=getLayoutInflater();
		View actionBarView   = layoutInflater.inflate(R.layout.homescreen_actionbar,null);
		View recentView = actionBarView.findViewById(R.id.recentview_icon);
		View savedOfferView =actionBarView.findViewById(R.id.savedoffer_icon);
		recentView.setVisibility(View.GONE);
		savedOfferView.setVisibility(View.GONE);
		View backView=actionBarView.findViewById(R.id.activity_action_container);
		backView.setOnClickListener(new BackClickListener(this));
		((IconTextView)actionBarView.findViewById(R.id.activity_action_icon)).setText(R.string.back_thin);
		actionBarTitle =(TextView) actionBarView.findViewById(R.id.action_bar_text);
		actionBarTitle.setText("Edit Profile");
		actionBar.setCustomView(actionBarView);
	}
	private void setupDoneButton() {
		doneButton.setOnClickListener(new SavePreferencesClickListener(this));
	}
	private void setupSocialSwitch() {
		socialSwitch.setOnCheckedChangeListener(new FeedFlagChangeListener(this));
		socialSwitch.setTypeface(TypefaceLoader.getTypeface(getApplicationContext(),FontStyle.REGULAR));
	}
	private void setupNotificationSwitch() {
		notificationSwitch.setOnCheckedChangeListener(new NotificationFlagChangeListener(this));
		notificationSwitch.setTypeface(TypefaceLoader.getTypeface(getApplicationContext(),FontStyle.REGULAR));
	}
	private void setupDobClick() {
		dobText.setOnClickListener(new DatePickerClickListener(this));
	}
	/**
	 * With an open Facebook session the name is built from the Facebook first and last names, and
	 * the field is made non-focusable. Otherwise the field stays editable and shows the stored
	 * user name, or Guest when that is null. Example: first name Ann with a null last name gives
	 * "Ann"; a null first name with last name Lee gives " Lee", with a leading space. setOldText
	 * receives the same string as setText in each branch.
	 */
	private void populateName() {
		if (loginHelper.ensureSessionOpen(false) != false) {
			usernameField.setFocusable(false);
			String name = "";
			String fbFirstname = Instorzapp.userInfoManager.getFbFirstname();
			String fbLastname = Instorzapp.userInfoManager.getFbLastname();
			if (fbFirstname != null) name = name + fbFirstname;
			if (fbLastname != null)name = name + " " + fbLastname;
			usernameField.setText(name);
			usernameField.setOldText(name);
		} else {
			usernameField.setFocusable(true);
			if(app.userPreferences!=null){
				String name = "Guest";
				if(app.userPreferences.userName!=null)name=app.userPreferences.userName;
				usernameField.setText(name);
				usernameField.setOldText(name);
			}
		}
	}

	/**
	 * Called only from applyPreferences, so the gender views ignore clicks until preferences are
	 * applied, and each call installs new listener instances.
	 */
	private void setupGenderClicks() {
		maleRoot.setOnClickListener(new MaleClickListener(this));
		femaleRoot.setOnClickListener(new FemaleClickListener(this));
	}

	/**
	 * Like setupGenderClicks, reached only through applyPreferences.
	 */
	private void setupEditorAction() {
		usernameField
				.setOnEditorActionListener(new UserNameEditorActionListener(this));
	}

	private void setupPlaceholder() {
	}

	@Override
	public void onError(InstorzServerError error) {
		// On failure the tag is released, no preferences are applied and the error is shown. The
		// next onStart fetches again.
		app.getRequestWrapper().cancelRequest("getuserprefreq");
		loaderProgressBar.setVisibility(View.GONE);
		Toast.makeText(this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
	}
	/**
	 * Requires app.userPreferences to be non-null; both callers set it first. A flag turns its
	 * switch off only when it equals "false" after trimming, ignoring case: " FALSE " gives off,
	 * while null or "no" gives on. The social feed row is shown only with an open Facebook
	 * session.
	 */
	private void applyPreferences(){
		setupEditorAction();
		boolean loggedIn = loginHelper.ensureSessionOpen(false);
		if(app.userPreferences.notificationFlag!=null && app.userPreferences.notificationFlag.trim().equalsIgnoreCase("false")){
			notificationSwitch.setChecked(false);
		}else{
			notificationSwitch.setChecked(true);
		}
		if(loggedIn){
			socialFeedRoot.setVisibility(View.VISIBLE);
			if(app.userPreferences.feedFlag!=null && app.userPreferences.feedFlag.trim().equalsIgnoreCase("false")){
				socialSwitch.setChecked(false);
			}else{
				socialSwitch.setChecked(true);
			}
		}else{
			socialFeedRoot.setVisibility(View.GONE);
		}
		// Gender "male" (trimmed, any case) highlights the male view. Any other non-null value,
		// such as "female" or "", highlights the female view. Null leaves both backgrounds as the
		// layout set them.
		if(app.userPreferences.gender!=null){
			if(app.userPreferences.gender.trim().equalsIgnoreCase("male")){
				maleRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_selected_bkg));
				femaleRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_unselected_bkg));
			}else{
				maleRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_unselected_bkg));
				femaleRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_selected_bkg));
			}
		}
		setupGenderClicks();
		populateName();
		if(app.userPreferences.dateOfBirth!=null){
			dobText.setText(app.userPreferences.dateOfBirth);
		}
	}
	@Override
	public void onSuccess(Object response, InstorzServerResponse serverResult) {
		// The tag is released first whatever the response. A null response leaves the progress bar
		// visible and applies nothing.
		app.getRequestWrapper().cancelRequest("getuserprefreq");
		if(response!=null){
			// The cast expects the fetch to deliver a UserPreferences. Saving it writes to the
			// same file that loadUserPreferences reads through UserPreferences.initialize.
			app.userPreferences=(UserPreferences)response;
			app.userPreferences.save(prefs);
			loaderProgressBar.setVisibility(View.GONE);
			applyPreferences();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Facebook helper can complete flows that return through an activity
		// result.
		facebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static bridge that lets EditProfileSessionCallback reach the private handler.
	 */
	public static void onSessionStateChange(EditProfileActivity editProfileActivity,
			Session session, SessionState state, Exception exception) {
		editProfileActivity.handleSessionState(session, state, exception);
	}

	private void handleSessionState(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
		} else if (state.isClosed()) {
		}
	}

	@Override
	public void onSessionOpened(Bundle extras) {
		
	}

	@Override
	public void onUserLoaded(GraphUser user) {
		
	}

	@Override
	public void onLoginFailed() {
		
	}

	@Override
	public void onLogout() {
		
	}
}
