/*
 * Drives the app through its launcher, LoadingScreen, and then LoginScreen, checking the six-page
 * tour with its dot indicators, Facebook sign-in, the skip button and how later launches route.
 * The public static helpers build on each other. firstRun prepares the device and network and
 * calls launch, which waits for the sync and the routed intent. signIn and skipLogin start
 * LoginScreen from that intent and hand the finished screen to leave. Other test classes call
 * these helpers to reach a signed-in or skipped state, so their returned intents and side effects
 * are shared setup.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.LocalProfile;
import com.facebook.Session;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tour, Facebook login and skip on LoginScreen, and the 7-day skip rule of the later launches. */
public class LoginScreenTest extends AppTest {

  /** A first launch on Wi-Fi (so the sync brings the filter table): sync, registration, and the intent LoadingScreen routes to. */
  public static Intent firstRun() throws Exception {
    onDevice();
    onWifi();
    return launch();
  }

  /** Starts the launcher screen and returns the screen it routes to. */
  public static Intent launch() throws Exception {
    ActivityController<LoadingScreen> loading = Robolectric.buildActivity(LoadingScreen.class).setup();
    // The sync result is awaited first; only once it exists and the looper has idled does the
    // launcher pick its next screen.
    waitFor(() -> LoadingScreen.getSyncOutput() != null);
    idleFor(3600);
    // peek rather than get, so the intent stays queued and leave can still take it.
    waitFor(() -> shadowOf(loading.get()).peekNextStartedActivity() != null);
    return leave(loading);
  }

  /** The next screen's intent; the finished screen is then stopped and destroyed, as the system does. */
  public static Intent leave(ActivityController<? extends Activity> screen) {
    Intent next = shadowOf(screen.get()).getNextStartedActivity();
    // Only a finishing screen is torn down; a screen that is still alive is left as it is, so
    // callers can keep using it.
    if (screen.get().isFinishing()) screen.pause().stop().destroy();
    return next;
  }

  /** First run, then Facebook login with Asha Rao (friends f1, f2) signed in on the device; returns the next screen's intent. */
  public static Intent signIn() throws Exception {
    Map<String, String> friends = new LinkedHashMap<String, String>();
    friends.put("f1", "Ann");
    friends.put("f2", "Ben");
    // The profile must be set before the button is tapped, since the login reads the account
    // signed in on the device. The insertion-ordered map keeps f1 before f2, and MeTabTest relies
    // on that order when it checks the uploaded friend list.
    LocalProfile.set("fb42", "Asha", "Rao", "Asha Rao", "female", friends);
    ActivityController<LoginScreen> login = Robolectric.buildActivity(LoginScreen.class, firstRun()).setup();
    login.get().findViewById(R.id.fb_button).performClick();
    waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
    return leave(login);
  }

  /** First run, then the skip button; returns the next screen's intent. */
  public static Intent skipLogin() throws Exception {
    ActivityController<LoginScreen> login = Robolectric.buildActivity(LoginScreen.class, firstRun()).setup();
    login.get().findViewById(R.id.skip_button).performClick();
    return leave(login);
  }

  private static int dotShown(LoginScreen login, int index) {
    LinearLayout dots = (LinearLayout) login.findViewById(R.id.login_pager_dots);
    // Each dot is compared by the drawable resource it was created from, which is how the selected
    // and unselected states are told apart.
    return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void tourThenFacebookLoginSavesTheProfileSendsTheFeedFlagAndOpensCategories() throws Exception {
    Intent start = firstRun();
    assertEquals(LoginScreen.class.getName(), start.getComponent().getClassName());
    // Friends are null here: this test checks the profile fields and the preference upload, not
    // the friend list.
    LocalProfile.set("fb42", "Asha", "Rao", "Asha Rao", "female", null);
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, start).setup().get();
    ViewPager pager = (ViewPager) login.findViewById(R.id.login_view_pager);
    assertEquals(6, pager.getAdapter().getCount());
    assertEquals(6, ((LinearLayout) login.findViewById(R.id.login_pager_dots)).getChildCount());

    // Selecting page 2 moves the selected dot to index 2 and leaves dot 0 unselected; the click on
    // dot 5 then checks the reverse path, from a dot to the pager.
    pager.setCurrentItem(2);
    assertEquals(R.drawable.pager_dots_selected, dotShown(login, 2));
    assertEquals(R.drawable.pager_dots_unselected, dotShown(login, 0));
    ((LinearLayout) login.findViewById(R.id.login_pager_dots)).getChildAt(5).performClick();
    assertEquals(5, pager.getCurrentItem());
    assertEquals(R.drawable.pager_dots_selected, dotShown(login, 5));

    login.findViewById(R.id.fb_button).performClick();
    // Both conditions are awaited because the next screen and the preference upload come from
    // separate work that can finish in either order.
    waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && !server.received("/user/update/pref").isEmpty());
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(SelectCategoryActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("starthomescreen", false));
    assertTrue(Session.getActiveSession().isOpened());
    UserInfoManager user = Instorzapp.userInfoManager;
    assertEquals("fb42", user.getFbId());
    assertEquals("Asha Rao", user.getFbUsername());
    assertEquals("female", user.getFbGender());
    assertTrue(server.received("/user/update/pref").get(0).contains("\"feedFlag\":\"true\""));
    // The upload must carry the same userId the app stored during registration.
    assertTrue(server.received("/user/update/pref").get(0).contains("\"userId\":\"" + user.getUserId() + "\""));
    assertTrue(login.isFinishing());
  }

  @Test
  public void skipKeepsTheLoginAwayAndOpensTheNextScreen() throws Exception {
    // One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
    long week = 7L * 24 * 60 * 60 * 1000;
    long before = System.currentTimeMillis();
    Intent next = skipLogin();
    assertEquals(SelectCategoryActivity.class.getName(), next.getComponent().getClassName());
    long expiry = Instorzapp.userInfoManager.getLoginSkipExpiry();
    // The exact moment of the skip is unknown, so the expiry is bracketed: at least the time
    // before the skip plus a week, and at most now plus a week.
    assertTrue(expiry >= before + week && expiry <= System.currentTimeMillis() + week);
    // Skipping also turns off the showlogin preference, which reads as true when absent.
    assertFalse(app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).getBoolean("showlogin", true));
    assertNull(Instorzapp.userInfoManager.getFbId());
  }

  @Test
  public void aLaterStartGoesPastTheLoginOnlyUntilTheSkipExpires() throws Exception {
    skipLogin();
    SharedPreferences prefs = app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
    // Marking categories as selected makes the later launch route to HomeScreen instead of
    // SelectCategoryActivity while the skip is still valid.
    prefs.edit().putBoolean("selectcategory", true).commit();
    assertEquals(HomeScreen.class.getName(), launch().getComponent().getClassName());

    // the app reads the wall clock: the seven days are over when the stored expiry is past
    prefs.edit().putLong(UserInfoManager.PROPERTY_LOGIN_SKIP_EXPIRY, System.currentTimeMillis() - 1000).commit();
    // Moving the stored expiry to one second in the past is enough for the next launch to route
    // back to LoginScreen.
    assertEquals(LoginScreen.class.getName(), launch().getComponent().getClassName());
  }

  @Test
  public void loginWithoutAnAccountShowsTheErrorAndOfflineShowsTheNetworkDialog() throws Exception {
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, firstRun()).setup().get();
    login.findViewById(R.id.fb_button).performClick();
    // Idling lets the failed login post its toast and hide the loader before the checks.
    idleFor(100);
    assertEquals("Facebook login: no account signed in on this device", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, login.findViewById(R.id.fbloaderwait).getVisibility());
    assertNull(shadowOf(login).getNextStartedActivity());
    assertNull(Instorzapp.userInfoManager.getFbId());

    ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the same tap shows the network dialog instead of trying to log in.
    shadowOf(cm).setActiveNetworkInfo(null);
    login.findViewById(R.id.fb_button).performClick();
    idleFor(100);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Please check your internet connection and try again", shadowOf(dialog).getMessage().toString());
    assertNull(shadowOf(login).getNextStartedActivity());
  }
}
