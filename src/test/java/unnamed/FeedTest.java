/*
 * Exercises the Feed tab of the home screen against the local server: the badge count, loading and
 * clearing on open, a push arriving while home is open, items marked read when tapped, the error
 * retry and empty state, and read state kept over a restart. Tests share state through the
 * server's record of request bodies, the instorz_preferences file and the FeedData store. openFeed
 * taps the tab, then waits for a fresh /user/feed request and for the loader to hide.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortador.data.FeedView;
import com.tortador.db.FeedData;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.CuratedStoreOfferActivity;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.R;
import com.tortador.instorz.StoreDetailActivity;

import localserver.LocalServer;

import com.j256.ormlite.dao.BaseDaoImpl;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedTest extends AppTest {

  /**
   * The strip's first child holds one view per tab; index 2 is the tab these tests treat as Feed,
   * and its tabcount view is the badge.
   */
  static TextView badge(HomeScreen home) {
    ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.homescreen_pageslider_tabs)).getChildAt(0);
    return (TextView) tabs.getChildAt(2).findViewById(R.id.tabcount);
  }

  static SharedPreferences prefs() {
    return app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
  }

  /** Opens the Feed tab and waits for its load. */
  FeedFragment openFeed(HomeScreen home) throws Exception {
    // Counting earlier requests first makes the wait below see a new request even if one was
    // already sent, as in the restart test, where entry 1 is the second load.
    int before = server.received("/user/feed").size();
    NearbyTest.tapTab(home, "Feed");
    waitFor(() -> server.received("/user/feed").size() > before);
    // Fragment index 2 matches the tab index badge uses; the loader going GONE marks the end of
    // the load.
    FeedFragment feed = (FeedFragment) home.fragments.get(2);
    waitFor(() -> feed.loader.getVisibility() == View.GONE);
    return feed;
  }

  @Test
  public void feedBadgeCountsNewFeedsAndPushesAndOpeningTheTabLoadsAndClearsIt() throws Exception {
    // Seeded before home opens so the badge computed on start includes these two; the expected
    // badge of 6 counts them too.
    prefs().edit().putInt("ntffeedcount", 2).commit(); // two pushes counted since the last visit
    HomeScreen home = NearbyTest.openHome();
    waitFor(() -> !server.received("/user/feed/count").isEmpty() && badge(home).getVisibility() == View.VISIBLE);
    assertEquals("6", badge(home).getText().toString());

    FeedFragment feed = openFeed(home);
    String rows = NearbyTest.rowsText((ListView) feed.getView().findViewById(R.id.feedlist));
    assertTrue(rows, rows.contains("Your friend Arjun follows Gizmo World") && rows.contains("New offers in Electronics near you"));
    assertEquals(4, FeedData.getSavedFeeds().size());
    assertEquals(View.GONE, badge(home).getVisibility());
    // Both counters must be reset to 0, not removed; the -1 default tells a missing key from a
    // reset one.
    assertEquals(0, prefs().getInt("feedcount", -1));
    assertEquals(0, prefs().getInt("ntffeedcount", -1));
  }

  @Test
  public void aPushArrivingWhileHomeIsOpenLeavesTheFeedTabItsRows() throws Exception {
    HomeScreen home = NearbyTest.openHome();
    // Widening the window to 0 through 1440 minutes keeps the push from being held back by the
    // hour the test runs at.
    AppConfig.notificationStartMinute = 0; // the notification window of the data sync: all day
    AppConfig.notificationEndMinute = 24 * 60;
    home.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(home.getPackageName())
        .putExtra("message", "{\"id\":41,\"title\":\"Weekend sale\",\"description\":\"Flat 50% off\",\"onTapActionUrl\":\"/store?id=s1\"}"));
    // Lets the broadcast be dispatched before polling; the notification id 41 is the id carried in
    // the pushed message.
    idleFor(0);
    NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
    waitFor(() -> shadowOf(notifications).getNotification(41) != null); // the push is handled off the main thread

    FeedFragment feed = openFeed(home);
    String rows = NearbyTest.rowsText((ListView) feed.getView().findViewById(R.id.feedlist));
    // Both the pushed item and a server row must show, so the push must not replace the rows the
    // tab loads.
    assertTrue(rows, rows.contains("Weekend sale") && rows.contains("Your friend Arjun follows Gizmo World"));
  }

  @Test
  public void openingAFeedItemMarksItReadAndOpensItsScreen() throws Exception {
    HomeScreen home = NearbyTest.openHome();
    FeedFragment feed = openFeed(home);
    ListView list = (ListView) feed.getView().findViewById(R.id.feedlist);
    // populateItems makes the ListView build its rows, so getChildAt can return them.
    shadowOf(list).populateItems();

    list.getChildAt(2).performClick(); // "New offers in Electronics near you", a category feed
    Intent curated = shadowOf(home).getNextStartedActivity();
    assertEquals(CuratedStoreOfferActivity.class.getName(), curated.getComponent().getClassName());
    assertEquals("fv-electronics", curated.getStringExtra("curatedhybridid"));

    list.getChildAt(1).performClick(); // "Your friend Arjun follows Gizmo World"
    Intent store = shadowOf(home).getNextStartedActivity();
    assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
    assertEquals("s6", store.getStringExtra("storeid"));

    for (FeedView f : FeedData.getSavedFeeds()) {
      // Only f2 and f3, the rows clicked above, may have feedStatus true; the feed id is the
      // failure message, so a failing assertion names the item.
      assertEquals(f.getFeedId(), f.getFeedId().equals("f2") || f.getFeedId().equals("f3"), f.feedStatus);
    }
  }

  @Test
  public void aFailedFeedLoadOffersRetryAndAnEmptyFeedSaysSo() throws Exception {
    // an earlier visit fetched everything up to a day from now
    prefs().edit().putBoolean("lastfeedclear", true).putLong("lastfeedtime", System.currentTimeMillis() + 86400000L).commit();
    HomeScreen home = NearbyTest.openHome();
    waitFor(() -> !server.received("/user/feed/count").isEmpty() && app().merchandizedPage != null);
    // Pulls the port out of the server URL, e.g. a URL ending in ":8123/" gives 8123, so the
    // server can be restarted where the app already sends requests.
    int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
    // With the server down the feed request fails, which must bring up the network-error panel.
    server.stop();
    NearbyTest.tapTab(home, "Feed");
    FeedFragment feed = (FeedFragment) home.fragments.get(2);
    waitFor(() -> feed.networkErrorRoot.getVisibility() == View.VISIBLE);
    assertTrue(visibleText(home).contains("No internet connection"));

    // After the restart on the same port, the retry must hide the error panel and show the
    // centerfeedinfo view with the empty-feed text.
    server = LocalServer.start(port);
    feed.getView().findViewById(R.id.retry_button).performClick();
    waitFor(() -> feed.loader.getVisibility() == View.GONE);
    assertEquals(View.GONE, feed.networkErrorRoot.getVisibility());
    assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.centerfeedinfo).getVisibility());
    assertTrue(visibleText(home).contains("No feeds yet"));
  }

  @Test
  public void readFeedsStayReadOnTheNextStart() throws Exception {
    HomeScreen home = NearbyTest.openHome();
    FeedFragment feed = openFeed(home);
    ListView list = (ListView) feed.getView().findViewById(R.id.feedlist);
    shadowOf(list).populateItems();
    list.getChildAt(0).performClick(); // "Priya saved Flat 30% off on denims at Urban Threads"

    BaseDaoImpl.clearAllInternalObjectCaches(); // a new process starts without ORMLite's object cache
    // Running onCreate again sets the app up as a fresh start would, before a new HomeScreen is
    // built from the old intent.
    app().onCreate();
    HomeScreen next = Robolectric.buildActivity(HomeScreen.class, home.getIntent()).setup().get();
    FeedFragment nextFeed = openFeed(next);
    // The second feed request must carry the stored lastfeedtime as fromTimeStamp.
    assertTrue(server.received("/user/feed").get(1).contains("\"fromTimeStamp\":" + prefs().getLong("lastfeedtime", 0)));
    ListView rows = (ListView) nextFeed.getView().findViewById(R.id.feedlist);
    shadowOf(rows).populateItems();
    assertEquals(4, rows.getChildCount());
    // Row 0, opened before the restart, must keep the seen background and row 1 the new one;
    // getCreatedFromResId gives the drawable's resource id.
    assertEquals(R.drawable.seen_feed_bkg, shadowOf(rows.getChildAt(0).getBackground()).getCreatedFromResId());
    assertEquals(R.drawable.new_feed_bkg, shadowOf(rows.getChildAt(1).getBackground()).getCreatedFromResId());
  }
}
