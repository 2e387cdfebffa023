/*
 * Drives the home screen the way a returning user reaches it: homeIntentAfterSync lets
 * LoadingScreen sync and captures the intent it starts, and openHome builds HomeScreen from that
 * intent and waits for the Discover page. The tests check the tabs and swipes, the Discover
 * widgets built from the gateway reply, the error and retry path, a request sent without a
 * location, where each widget leads, and search mode with its suggestions. The touch helpers send
 * raw MotionEvents because swipes and the search bar react to touches, not clicks, and layoutTall
 * forces every list row to exist.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortador.viewutils.PagerSlidingTabStrip;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeScreenTest extends AppTest {

  /** A returning user on wifi: LoadingScreen syncs the app data and routes on; returns the Intent it starts. */
  public static Intent homeIntentAfterSync() throws Exception {
    Instorzapp app = onDevice();
    onWifi();
    // These preferences, together with a login-skip expiry one day ahead, put the user past login
    // and category choice; openHome then asserts that the started screen is HomeScreen.
    app.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).edit()
        .putBoolean("showlogin", false).putBoolean("selectcategory", true).commit();
    // 86400000 ms is 24 hours from now.
    Instorzapp.userInfoManager.saveLoginSkipExpiry(System.currentTimeMillis() + 86400000L);
    final ActivityController<LoadingScreen> c = Robolectric.buildActivity(LoadingScreen.class).setup();
    // Waits for the sync result that LoadingScreen keeps statically before moving its clock on.
    waitFor(() -> LoadingScreen.getSyncOutput() != null);
    // Moves the looper clock by 3600 ms, so delayed work posted after the sync falls due.
    idleFor(3600);
    // The peek leaves the intent queued, so the get below can take it.
    waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
    return shadowOf(c.get()).getNextStartedActivity();
  }

  /** The home screen as LoadingScreen opens it, with its Discover page loaded. */
  static HomeScreen openHome() throws Exception {
    Intent intent = homeIntentAfterSync();
    assertEquals(HomeScreen.class.getName(), intent.getComponent().getClassName());
    HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
    // The Discover page is stored on the Application, so the wait reads app() instead of the
    // screen.
    waitFor(() -> app().merchandizedPage != null);
    // A further 100 ms lets work posted after the page arrives run.
    idleFor(100);
    return home;
  }

  /** A finger swipe across the pager at height y (px from its top). */
  static void swipe(View pager, boolean toNext, float y) {
    float w = pager.getWidth();
    // A swipe to the next page runs from 90% to 5% of the width, one to the previous page from 10%
    // to 95%; on a 320 px pager that is 288 to 16 px, or 32 to 304 px.
    float from = toNext ? w * 0.9f : w * 0.1f, to = toNext ? w * 0.05f : w * 0.95f;
    long t = SystemClock.uptimeMillis();
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
    // Ten moves 5 ms apart make a fast drag, and the up event at 55 ms ends it.
    for (int i = 1; i <= 10; i++) {
      pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
    }
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 55, MotionEvent.ACTION_UP, to, y, 0));
    // Lets the settle animation finish before the caller reads the current page.
    idleFor(1000);
  }

  static void touch(View v) {
    long t = SystemClock.uptimeMillis();
    // Down and up at (1,1), 10 ms apart: a tap that goes through the touch path, for views that
    // react to touches rather than to performClick.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    idleFor(100);
  }

  /** Lays a list out on a tall screen, so all its rows are made. */
  static void layoutTall(View v) {
    // Measures exactly 320 by 4000 px, so the ListView makes a row for every item that fits
    // instead of none, as it would without a layout pass.
    v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, 320, 4000);
  }

  static String startedClass(HomeScreen home) {
    // A peek, so the started intent stays queued for a later check or removal.
    return shadowOf(home).peekNextStartedActivity().getComponent().getShortClassName();
  }

  static String suggestions(HomeScreen home) {
    ListView list = (ListView) home.findViewById(R.id.suggestion_list);
    shadowOf(list).populateItems();
    StringBuilder out = new StringBuilder();
    // Joins each row's suggestion text with '|', for example "A|B|" for two rows, so an empty list
    // gives "".
    for (int i = 0; i < list.getChildCount(); i++) {
      out.append(((TextView) list.getChildAt(i).findViewById(R.id.suggestion_text)).getText()).append('|');
    }
    return out.toString();
  }

  @Test
  public void homeHasFourTabsToTapAndSwipeAndItsActionBarOpensSavedAndRecent() throws Exception {
    HomeScreen home = openHome();
    LinearLayout tabs = PagerSlidingTabStrip.getTabsContainer(home.pageSlider);
    StringBuilder titles = new StringBuilder();
    for (int i = 0; i < tabs.getChildCount(); i++) titles.append(((TextView) tabs.getChildAt(i).findViewById(R.id.tabtext)).getText()).append(' ');
    // Titles are read from the strip's tab container, each followed by a space.
    assertEquals("Discover Nearby Feed Me ", titles.toString());
    ViewPager pager = (ViewPager) home.findViewById(R.id.homescreen_pager);
    // Tapping the third tab moves the pager to item 2; each swipe after that moves one page.
    tabs.getChildAt(2).performClick();
    idleFor(1000);
    assertEquals(2, pager.getCurrentItem());
    swipe(pager, true, pager.getHeight() / 2f);
    assertEquals(3, pager.getCurrentItem());
    swipe(pager, false, pager.getHeight() / 2f);
    assertEquals(2, pager.getCurrentItem());

    View bar = home.getActionBar().getCustomView();
    bar.findViewById(R.id.savedoffer_icon).performClick();
    assertEquals(".SavedOfferActivity", startedClass(home));
    // Removes the saved-offers intent, so the next peek sees the recent-views one.
    shadowOf(home).getNextStartedActivity();
    bar.findViewById(R.id.recentview_icon).performClick();
    assertEquals(".RecentViewedActivity", startedClass(home));
  }

  @Test
  public void discoverShowsTheGatewayWidgetsForTheDeviceLocation() throws Exception {
    HomeScreen home = openHome();
    String sent = server.received("/gatewayv2").get(0);
    // The gateway request carries the manifest's version and the fix set by onDevice.
    assertTrue(sent, sent.contains("\"version\":\"2.5\"") && sent.contains("\"latitude\":12.9716") && sent.contains("\"longitude\":77.5946"));
    ListView list = (ListView) home.findViewById(R.id.collection_list);
    layoutTall(list);
    // Four groups: the carousel, the banners, the grid and the group added for the device
    // location.
    assertEquals(4, list.getChildCount());
    assertEquals("Top offers", ((TextView) list.getChildAt(0).findViewById(R.id.grouptitle)).getText().toString());
    ViewGroup carousel = (ViewGroup) list.getChildAt(0).findViewById(R.id.mTwoWayView);
    assertEquals("Flat 30% off on denims", ((TextView) carousel.getChildAt(0).findViewById(R.id.widget_title)).getText().toString());
    assertEquals("Gizmo World", ((TextView) carousel.getChildAt(1).findViewById(R.id.widget_title)).getText().toString());
    // the nearby group the server adds for the device location
    assertEquals("Offers near you", ((TextView) list.getChildAt(3).findViewById(R.id.grouptitle)).getText().toString());

    ViewGroup grid = (ViewGroup) list.getChildAt(2).findViewById(R.id.group_grid);
    assertEquals(View.VISIBLE, grid.getVisibility());
    assertEquals("Electronics", ((TextView) grid.getChildAt(0).findViewById(R.id.widget_title)).getText().toString());

    ViewPager banners = (ViewPager) list.getChildAt(1).findViewById(R.id.group_pager);
    ViewGroup dots = (ViewGroup) list.getChildAt(1).findViewById(R.id.pager_dots);
    assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.pager_root).getVisibility());
    assertEquals(2, dots.getChildCount());
    assertEquals(0, banners.getCurrentItem());
    // 4500 ms of looper time moves the banner pager on to the second banner, and the dots follow
    // it.
    idleFor(4500);
    assertEquals(1, banners.getCurrentItem());
    assertEquals(R.drawable.pager_dots_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.pager_dots_unselected, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
  }

  @Test
  public void discoverErrorShowsRetryAndRetryLoadsThePage() throws Exception {
    Intent intent = homeIntentAfterSync();
    // The port is kept so the server can be restarted where the app's configured URL points.
    int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
    server.stop();
    HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
    View error = home.findViewById(R.id.network_error_root);
    waitFor(() -> error.getVisibility() == View.VISIBLE);
    assertTrue(((TextView) error.findViewById(R.id.internet_error_msg)).getText().length() > 0);
    // No page is kept while the load has failed.
    assertNull(app().merchandizedPage);

    server = LocalServer.start(port);
    error.findViewById(R.id.retry_button).performClick();
    waitFor(() -> app().merchandizedPage != null);
    assertEquals(View.GONE, error.getVisibility());
    // The restarted server has logged only the retry's request.
    assertEquals(1, server.received("/gatewayv2").size());
    // The adapter holds all four groups, counted without a layout pass.
    assertEquals(4, ((ListView) home.findViewById(R.id.collection_list)).getAdapter().getCount());
  }

  @Test
  public void withLocationOffAndNoRecentFixDiscoverAsksWithoutALocation() throws Exception {
    Intent intent = homeIntentAfterSync();
    LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    // Advancing the looper clock by 121000 ms with both providers off leaves the onDevice fix no
    // longer recent, so Discover has no location to send.
    idleFor(121000);
    Robolectric.buildActivity(HomeScreen.class, intent).setup();
    waitFor(() -> app().merchandizedPage != null);
    String sent = server.received("/gatewayv2").get(0);
    // Without a location the request sends zero for both coordinates.
    assertTrue(sent, sent.contains("\"latitude\":0.0") && sent.contains("\"longitude\":0.0"));
    assertEquals(3, app().merchandizedPage.getWidgetGroups().size()); // no "Offers near you"
  }

  @Test
  public void widgetsOpenTheirTargetsByType() throws Exception {
    HomeScreen home = openHome();
    ListView list = (ListView) home.findViewById(R.id.collection_list);
    layoutTall(list);
    ViewGroup carousel = (ViewGroup) list.getChildAt(0).findViewById(R.id.mTwoWayView);
    // The first carousel item is an offer and opens the offer screen with id o1; the second is a
    // store and passes storeid s6.
    carousel.getChildAt(0).performClick();
    Intent offer = shadowOf(home).getNextStartedActivity();
    assertEquals(".OfferDetailActivity", offer.getComponent().getShortClassName());
    assertEquals("o1", offer.getStringExtra("offerid"));
    carousel.getChildAt(1).performClick();
    assertEquals("s6", shadowOf(home).getNextStartedActivity().getStringExtra("storeid"));
    // The swipe brings the carousel's last item, a shopping area, into view, so the last child is
    // that area.
    swipe(carousel, true, carousel.getHeight() / 2f);
    carousel.getChildAt(carousel.getChildCount() - 1).performClick();
    Intent area = shadowOf(home).getNextStartedActivity();
    assertEquals(".ShoppingAreaActivity", area.getComponent().getShortClassName());
    assertEquals("sa1", area.getStringExtra("shopareaId"));
    // Lays the list out again so the group rows are up to date before the next clicks.
    layoutTall(list);

    // The group's more button opens the curated page the group points to.
    list.getChildAt(0).findViewById(R.id.morebutton).performClick();
    Intent curated = shadowOf(home).getNextStartedActivity();
    assertEquals(".CuratedPageActivity", curated.getComponent().getShortClassName());
    assertEquals("summer-sale", curated.getStringExtra("curatedpageid"));

    ((ViewGroup) list.getChildAt(1).findViewById(R.id.group_pager)).getChildAt(0).performClick();
    // A banner opens a curated search with its campaign filter and the filter bar shown.
    Intent banner = shadowOf(home).getNextStartedActivity();
    assertEquals(".HomeSearchResult", banner.getComponent().getShortClassName());
    assertTrue(banner.getBooleanExtra("iscuratedsearch", false));
    assertTrue(banner.getBooleanExtra("showfilter", false));
    assertTrue(banner.getStringExtra("curatedsearchdata").contains("\"filters\":{\"OFFER_CAMPAIGN\":[\"SUMMER\"]}"));

    ((ViewGroup) list.getChildAt(2).findViewById(R.id.group_grid)).getChildAt(0).performClick();
    // A grid cell opens a curated search filtered by category, without the showfilter extra.
    Intent cell = shadowOf(home).getNextStartedActivity();
    assertTrue(cell.getStringExtra("curatedsearchdata").contains("\"filters\":{\"CATEGORY\":[\"Electronics\"]}"));
    assertFalse(cell.hasExtra("showfilter"));
  }

  @Test
  public void anOfferWidgetSendsTheLastLocationAsLatitudeAndLongitude() throws Exception {
    HomeScreen home = openHome();
    ListView list = (ListView) home.findViewById(R.id.collection_list);
    layoutTall(list);
    ((ViewGroup) list.getChildAt(0).findViewById(R.id.mTwoWayView)).getChildAt(0).performClick();
    // The coordinates are passed as double extras; a delta of 0 requires exactly the fix's values.
    Intent offer = shadowOf(home).getNextStartedActivity();
    assertEquals(12.9716, offer.getDoubleExtra("latitude", 0), 0);
    assertEquals(77.5946, offer.getDoubleExtra("longitude", 0), 0);
  }

  @Test
  public void searchModeSuggestsFromTheSyncedTablesAndBackLetsThePagesSwipeAgain() throws Exception {
    HomeScreen home = openHome();
    ViewPager pager = (ViewPager) home.findViewById(R.id.homescreen_pager);
    ListView widgets = (ListView) home.findViewById(R.id.collection_list);
    int[] at = new int[2], hdr = new int[2];
    pager.getLocationInWindow(at);
    View header = widgets.getChildAt(0).findViewById(R.id.group_hdr);
    header.getLocationInWindow(hdr);
    // y is the middle of the first group's header, measured from the pager's top, so both swipes
    // below start at the same spot.
    float y = hdr[1] - at[1] + header.getHeight() / 2f;

    touch(home.findViewById(R.id.fragment_search_bar));
    idleFor(1000);
    assertTrue(home.isSearchShowing());
    // the first time, a two-step tutorial covers the search bar
    View tutorial = home.findViewById(R.id.search_tutorial);
    // The tutorial takes two touches to dismiss and is recorded in preferences, so it is not shown
    // again.
    assertEquals(View.VISIBLE, tutorial.getVisibility());
    touch(tutorial);
    touch(tutorial);
    assertEquals(View.GONE, tutorial.getVisibility());
    assertTrue(home.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).getBoolean("searchtexttutorial", false));

    touch(home.findViewById(R.id.fragment_search_bar));
    assertEquals(View.VISIBLE, home.findViewById(R.id.suggestion_viewstub).getVisibility());
    // With both boxes empty the suggestions are the synced localities.
    assertEquals("Indiranagar|Koramangala|MG Road|", suggestions(home));
    ((TextView) home.findViewById(R.id.search_tagtext)).setText("B");
    // A letter typed in the what box narrows the suggestions to the matching names.
    assertEquals("Bean There Cafe|Book Nook|", suggestions(home));
    ((TextView) home.findViewById(R.id.location_search_text)).setText("K");
    // Text in the where box narrows the localities the same way.
    assertEquals("Koramangala|", suggestions(home));

    swipe(pager, true, y);
    // While search is showing, the swipe leaves the page where it was.
    assertEquals(0, pager.getCurrentItem());
    home.onBackPressed();
    idleFor(1000);
    assertFalse(home.isSearchShowing());
    assertEquals(View.GONE, home.findViewById(R.id.suggestion_viewstub).getVisibility());
    swipe(pager, true, y);
    // After back, the same swipe moves the pager to page 1.
    assertEquals(1, pager.getCurrentItem());
  }

  @Test
  public void suggestionsAndTheSearchKeyOpenAreaFilteredAndTextResults() throws Exception {
    HomeScreen home = openHome();
    // Marks the tutorial as seen, so the first touch goes straight into search.
    home.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).edit().putBoolean("searchtexttutorial", true).commit();
    touch(home.findViewById(R.id.fragment_search_bar));
    idleFor(1000);
    TextView what = (TextView) home.findViewById(R.id.search_tagtext);
    TextView where = (TextView) home.findViewById(R.id.location_search_text);
    ListView list = (ListView) home.findViewById(R.id.suggestion_list);

    what.setText("M"); // localities are suggested in the "where" box only
    assertEquals("MG Road High Street|", suggestions(home));
    what.setText("Fo");
    assertEquals("Forum Mall|", suggestions(home));
    // An area suggestion opens the shopping area screen, passing the area by name.
    list.getChildAt(0).performClick();
    Intent area = shadowOf(home).getNextStartedActivity();
    assertEquals(".ShoppingAreaActivity", area.getComponent().getShortClassName());
    assertEquals("Forum Mall", area.getStringExtra("shopareaname"));

    where.setText("Ind");
    // Picking a where suggestion fills the where box instead of opening a screen.
    assertEquals("Indiranagar|", suggestions(home));
    list.getChildAt(0).performClick();
    assertEquals("Indiranagar", where.getText().toString());

    what.setText("Ur");
    assertEquals("Urban Threads|", suggestions(home));
    list.getChildAt(0).performClick();
    // A store suggestion opens a filtered search of type STORE_NAME, which keeps the locality
    // chosen above.
    Intent filtered = shadowOf(home).getNextStartedActivity();
    assertEquals(".HomeSearchResult", filtered.getComponent().getShortClassName());
    assertTrue(filtered.getBooleanExtra("isfiltersearch", false));
    assertEquals("Urban Threads", filtered.getStringExtra("filtersearchtext"));
    assertEquals("STORE_NAME", filtered.getStringExtra("filtersearchtype"));
    assertEquals("Indiranagar", filtered.getStringExtra("searchloc"));

    what.setText("denims");
    // The keyboard's search action opens a text search; its start reference ends with the typed
    // words.
    what.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Intent text = shadowOf(home).getNextStartedActivity();
    assertEquals(".HomeSearchResult", text.getComponent().getShortClassName());
    assertEquals("denims", text.getStringExtra("searchtxt"));
    assertEquals("Indiranagar", text.getStringExtra("searchloc"));
    assertEquals("homescreen_searchkey_denims", text.getStringExtra("startref"));
  }
}
