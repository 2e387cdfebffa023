/*
 * Shows a six-page introductory pager with tappable indicator dots and two actions: Facebook login
 * and a temporary skip. The screen width read in onCreate sets the sizes of the button, icon,
 * margins and dot spacing. A UiLifecycleHelper built with a session callback receives onCreate,
 * onResume, onPause, onDestroy, saved state and activity results. Static hooks such as
 * onSessionStateChanged and continueAfterLogin let other classes call in. Skip and
 * continueAfterLogin both end in openNextScreen, which clears showlogin and routes the same way
 * LoadingScreen does.
 */
package com.tortador.instorz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import unnamed.FacebookHandler;
import unnamed.FacebookLoginListener;
import unnamed.FactoryPagerAdapter;
import unnamed.LoginContinueClickListener;
import unnamed.LoginPageChangeListener;
import unnamed.LoginPageTabClickListener;
import unnamed.LoginPagerViewFactory;
import unnamed.LoginProceedClickListener;
import unnamed.LoginResetRunnable;
import unnamed.LoginSessionCallback;
import unnamed.LoginTouchListener;

public class LoginScreen extends Activity implements FacebookLoginListener {
	private UiLifecycleHelper facebookHelper;
	private FacebookHandler loginManager;
	private final String logTag = "LOGINSCREEN";
	private ViewPager pager;
	private LinearLayout dotsContainer;
	/**
	 * Sets both the adapter's page count and the number of dots built in setupDots, so one value
	 * keeps the two equal.
	 */
	private final int pageCount = 6;
	private int screenWidth;
	private int screenHeight;
	private FactoryPagerAdapter pagerAdapter;
	private View loadingView;
	private Instorzapp app = null;
	private boolean loginInProgress = false;
	private TextView statusText;

	public static ViewPager getPager(LoginScreen current) {
		return current.pager;
	}

	public static LinearLayout getDotsContainer(LoginScreen current) {
		return current.dotsContainer;
	}

	public static View getLoadingView(LoginScreen current) {
		return current.loadingView;
	}

	public static TextView getStatusText(LoginScreen current) {
		return current.statusText;
	}

	public static Instorzapp getApp(LoginScreen current) {
		return current.app;
	}

	public static boolean isLoginInProgress(LoginScreen current) {
		return current.loginInProgress;
	}

	/**
	 * Created as a field initializer, so it exists before onCreate hands it to the
	 * UiLifecycleHelper.
	 */
	private Session.StatusCallback sessionCallback = new LoginSessionCallback(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (Instorzapp) this.getApplication();
		// The helper gets onCreate here and the later lifecycle events in the overrides below,
		// which the Facebook SDK session tracking relies on.
		this.facebookHelper = new UiLifecycleHelper(this, this.sessionCallback);
		this.facebookHelper.onCreate(savedInstanceState);
		this.loginManager = new FacebookHandler(this);

		setContentView(R.layout.activity_login_screen);
		this.loadingView = this.findViewById(R.id.fbloaderwait);
		this.statusText = (TextView) this.findViewById(R.id.loginstatus);
		this.loadingView.setOnTouchListener(new LoginTouchListener(this));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Metrics are read first because all three setup methods derive sizes from screenWidth.
		this.setupPager();
		this.setupDots();
		this.setupLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		facebookHelper.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		facebookHelper.onPause();
		AppEventsLogger.deactivateApp(this);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void setupPager() {
		this.pager = (ViewPager) this.findViewById(R.id.login_view_pager);
		LoginPagerViewFactory viewFactory = new LoginPagerViewFactory(this);
		this.pagerAdapter = new FactoryPagerAdapter(this.pageCount, viewFactory);
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(new LoginPageChangeListener(this));
	}

	private void setupDots() {
		this.dotsContainer = (LinearLayout) this
				.findViewById(R.id.login_pager_dots);
		this.dotsContainer.removeAllViews();
		for (int i = 0; i < this.pageCount; i++) {
			ImageView dot = new ImageView(this.getApplicationContext());
			// Only dot 0 starts selected, matching the pager's first page; each dot's listener is
			// given its own index.
			if (i == 0) {
				dot.setImageResource(R.drawable.pager_dots_selected);
			} else {
				dot.setImageResource(R.drawable.pager_dots_unselected);
			}

			// Spacing is 1/40 of the screen width, e.g. 27 px on a 1080 px screen.
			dot.setPadding(0, 0, screenWidth / 40, 0);
			this.dotsContainer.addView(dot);
			dot.setOnClickListener(new LoginPageTabClickListener(this, i));
		}
	}

	private void setupLayout() {

		// main instruction
		LinearLayout instr = (LinearLayout) this
				.findViewById(R.id.login_instruction);
		RelativeLayout.LayoutParams instrlp = (RelativeLayout.LayoutParams) instr
				.getLayoutParams();
		instrlp.topMargin = screenWidth / 40;
		instrlp.bottomMargin = screenWidth / 40;

		// button
		LinearLayout fbButton = (LinearLayout) this
				.findViewById(R.id.fb_button);
		LinearLayout fbIcon = (LinearLayout) this
				.findViewById(R.id.fb_icon_container);
		TextView fbLoginText = (TextView) this.findViewById(R.id.fb_login_text);
		RelativeLayout skipButton = (RelativeLayout) this
				.findViewById(R.id.skip_button);
		TextView skipText = (TextView) this.findViewById(R.id.skip_login_text);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) fbButton
				.getLayoutParams();
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) skipButton
				.getLayoutParams();
		// On a 1080 px wide screen the login button is 945×135 with 67 px side margins (1080/16
		// truncated) and a 27 px bottom margin. The skip button is full width by 135, and the icon
		// is 135 px square.
		rlp.width = screenWidth - screenWidth / 8;
		rlp.height = screenWidth / 8;
		rlp.setMargins(screenWidth / 16, 0, screenWidth / 16, screenWidth / 40);
		llp.width = screenWidth;
		llp.height = screenWidth / 8;
		llp.setMargins(0, 0, 0, 0);

		ViewGroup.LayoutParams flp = fbIcon.getLayoutParams();
		flp.width = screenWidth / 8;
		flp.height = screenWidth / 8;

		LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) fbLoginText
				.getLayoutParams();
		labelParams.leftMargin = screenWidth / 40;

		fbButton.setOnClickListener(new LoginContinueClickListener(this));
		skipButton.setOnClickListener(new LoginProceedClickListener(this));
	}

	public void startFacebookLogin() {
		// The loader and flag are set before login starts; onLoginFailed clears the flag, and a
		// closed session hides the loader.
		this.loadingView.setVisibility(View.VISIBLE);
		this.loginInProgress = true;
		this.loginManager.login(this, false, null);
	}

	public static void onSessionStateChanged(LoginScreen current,
			Session session, SessionState state, Exception exception) {
		current.handleSessionState(session, state, exception);
	}

	private void handleSessionState(Session session, SessionState state,
			Exception exception) {
		// An opened session is only logged; a closed one hides the loader and shows the exception
		// message as a toast.
		if (state.isOpened()) {
			Log.i(this.logTag, "Logged in...");
		} else if (state.isClosed()) {
			this.loadingView.setVisibility(View.GONE);
			Toast.makeText(this, "Facebook login: " + exception.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onUserLoaded(GraphUser user) {
		// LoginResetRunnable is posted to the UI thread rather than run on the calling thread.
		this.runOnUiThread(new LoginResetRunnable(this));
	}

	public void skipLoginTemporarily() {
		// Seven days in milliseconds is 7*24*60*60*1000 = 604,800,000, which fits in int before
		// being added to the long time. LoadingScreen.isSessionValid compares the current time
		// against this stored expiry.
		long expiry = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000);
		Instorzapp.userInfoManager
				.saveLoginSkipExpiry(expiry);
		this.openNextScreen();
	}

	public static void continueAfterLogin(LoginScreen current) {
		current.openNextScreen();
	}

	private void openNextScreen() {
		SharedPreferences pref = this.getApplicationContext()
				.getSharedPreferences("instorz_preferences",
						Context.MODE_PRIVATE);
		// showlogin is committed synchronously before leaving, so later LoadingScreen runs skip
		// login unless isSessionValid returns true.
		pref.edit().putBoolean("showlogin", false).commit();
		if (!pref.getBoolean("selectcategory", false)) {
			Intent intent = new Intent(LoginScreen.this,
					SelectCategoryActivity.class);
			intent.putExtra("starthomescreen", true);
			this.startActivity(intent);
			finish();
		} else {
			startActivity(new Intent(LoginScreen.this, HomeScreen.class));
			finish();
		}
	}

	@Override
	public void onSessionOpened(Bundle data) {
		// do nothing.
	}

	@Override
	public void onLogout() {
		// do nothing.
	}

	@Override
	public void onLoginFailed() {
		// Only the in-progress flag is cleared here; the loading view is left as it is.
		this.loginInProgress = false;
	}
}
