/*
 * Checks the Me tab, the fourth page of HomeScreen, in both the skipped-login and the signed-in
 * state, using LoginScreenTest's helpers to reach each state first. meTab opens HomeScreen, stores
 * it in the home field and returns the fragment's view. tap clicks a row and reads the intent
 * HomeScreen started, so meTab must run before tap. Requests the app sends are checked through
 * what the local server received, in the order it received them.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Me tab (ProfileFragment, page 3 of HomeScreen): its rows, Facebook logout and the friends upload. */
public class MeTabTest extends AppTest {

  /**
   * Set by meTab and read by tap, because the rows' intents are started on this activity.
   */
  private HomeScreen home;

  /** Opens the home screen as LoginScreen and SelectCategoryActivity do, and swipes to the Me tab. */
  private View meTab() {
    home = Robolectric.buildActivity(HomeScreen.class, new Intent(app(), HomeScreen.class)).setup().get();
    ((ViewPager) home.findViewById(R.id.homescreen_pager)).setCurrentItem(3);
    // Lets the pager create the page-3 fragment before its view is read; without the idle, the
    // view may not exist yet.
    idleFor(100);
    return home.fragments.get(3).getView();
  }

  private String tap(View tab, int row) {
    tab.findViewById(row).performClick();
    Intent next = shadowOf(home).getNextStartedActivity();
    // Explicit intents are identified by class name; implicit ones, such as the mail or store
    // link, have no component, so their action is returned instead.
    return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
  }

  @Test
  public void theRowsOpenTheirTargets() throws Exception {
    LoginScreenTest.skipLogin();
    IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
    mail.addDataScheme("mailto");
    // Each install registers an app that handles the intent, so the mail, rate and share rows have
    // a target to open or list.
    install("com.example.mail", mail);
    IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
    market.addDataScheme("market");
    install("com.example.store", market);
    IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
    send.addDataType("text/plain");
    install("com.whatsapp", send);

    View tab = meTab();
    assertEquals("Guest", ((TextView) tab.findViewById(R.id.username)).getText().toString());
    assertEquals("Login with Facebook", ((TextView) tab.findViewById(R.id.login_action_text)).getText().toString());
    assertEquals(SavedOfferActivity.class.getName(), tap(tab, R.id.saved_offr_container));
    assertEquals(RecentViewedActivity.class.getName(), tap(tab, R.id.recent_offr_container));
    assertEquals(FavoriteStoreActivity.class.getName(), tap(tab, R.id.fav_store_container));
    assertEquals(AboutUsActivity.class.getName(), tap(tab, R.id.aboutus_container));
    assertEquals(EditProfileActivity.class.getName(), tap(tab, R.id.edit_profile_container));
    assertEquals(PreferenceEditActivity.class.getName(), tap(tab, R.id.fav_category_container));

    tab.findViewById(R.id.feedback_container).performClick();
    Intent feedback = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
    assertEquals("mailto:", feedback.getDataString());
    // The feedback mail body starts with the app version and then the OS version.
    assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).startsWith("AppVersion: 2.5\nOSVersion: "));

    tab.findViewById(R.id.rateus_container).performClick();
    assertEquals("market://details?id=com.tortador.instorz&source=share", shadowOf(home).getNextStartedActivity().getDataString());

    tab.findViewById(R.id.shareapp_container).performClick();
    AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Share via", shadowOf(chooser).getTitle().toString());
    // Item 0 is expected to be the text/plain handler installed above, whose package the next line
    // checks.
    shadowOf(chooser).clickOnItem(0);
    assertEquals("com.whatsapp", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    waitFor(() -> !server.received("/user/bi").isEmpty());
    // The share is also reported as an event naming the chosen target.
    assertTrue(server.received("/user/bi").get(0).contains("share:wapp"));

    assertEquals(LoadingScreen.class.getName(), tap(tab, R.id.login_action_container));
    // For a guest, the login row clears the skip expiry to 0, so the next launch shows LoginScreen
    // again.
    assertEquals(0, Instorzapp.userInfoManager.getLoginSkipExpiry());
    assertEquals(LoginScreen.class.getName(), LoginScreenTest.launch().getComponent().getClassName());
  }

  @Test
  public void logoutClosesTheSessionForgetsTheProfileAndRestartsAtTheLogin() throws Exception {
    LoginScreenTest.signIn();
    View tab = meTab();
    assertEquals("Asha Rao", ((TextView) tab.findViewById(R.id.username)).getText().toString());
    assertEquals("Logout", ((TextView) tab.findViewById(R.id.login_action_text)).getText().toString());
    // Waits for the sign-in's preference upload first, so the logout's upload is the second
    // request, at index 1.
    waitFor(() -> server.received("/user/update/pref").size() == 1);

    assertEquals(LoadingScreen.class.getName(), tap(tab, R.id.login_action_container));
    assertTrue(Session.getActiveSession().isClosed());
    assertNull(Instorzapp.userInfoManager.getFbId());
    assertNull(Instorzapp.userInfoManager.getFbUsername());
    // Logout stores the feed flag as the string "false" and sends the same value to the server.
    assertEquals("false", app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).getString("SOCIALFEEDFLAG", null));
    waitFor(() -> server.received("/user/update/pref").size() == 2);
    assertTrue(server.received("/user/update/pref").get(1).contains("\"feedFlag\":\"false\""));
    assertEquals(LoginScreen.class.getName(), LoginScreenTest.launch().getComponent().getClassName());
  }

  @Test
  public void theHomeScreenUploadsTheFacebookFriendsOncePerProcess() throws Exception {
    LoginScreenTest.signIn();
    Robolectric.buildActivity(HomeScreen.class, new Intent(app(), HomeScreen.class)).setup();
    // Opening HomeScreen after sign-in uploads the friend ids from the device profile, in the
    // order signIn put them.
    waitFor(() -> !server.received("/user/update/friend").isEmpty());
    String sent = server.received("/user/update/friend").get(0);
    assertTrue(sent, sent.contains("\"userFriendList\":[\"f1\",\"f2\"]"));
    assertTrue(sent, sent.contains("\"userId\":\"" + Instorzapp.getUserId() + "\""));

    Robolectric.buildActivity(HomeScreen.class, new Intent(app(), HomeScreen.class)).setup();
    // Two feed-count requests mean both HomeScreens finished their start-up requests, so a second
    // friends upload would have been sent by now. The count of one shows the upload is sent only
    // once while the process lives.
    waitFor(() -> server.received("/user/feed/count").size() == 2);
    assertEquals(1, server.received("/user/update/friend").size());
  }
}
