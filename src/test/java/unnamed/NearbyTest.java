/*
 * Tests the Nearby tab and holds helpers that other test classes reuse: opening home after the
 * sync, tapping a tab by title, collecting a list's visible text and tapping a filter option. Each
 * test opens home, switches to Nearby (fragment index 1) and waits on the server's record of
 * /search/nearby bodies. Matching a JSON fragment shows the right search went out; then the
 * fragment's loading flag must clear. Cases cover location and radius, paging, only-offers, text
 * search, locality filters, refresh, location off, filters applied mid-load and reset on a
 * recycled cell.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortador.instorz.AppTest;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.HomeScreenTest;
import com.tortador.instorz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NearbyTest extends AppTest {

  /** A returning user on wifi: the loading screen syncs the app data (filters, suggestions) and opens the home screen. */
  static HomeScreen openHome() throws Exception {
    // The assertion checks that the loading screen really routed to HomeScreen before that intent
    // is used to build it.
    Intent home = HomeScreenTest.homeIntentAfterSync();
    assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
    return Robolectric.buildActivity(HomeScreen.class, home).setup().get();
  }

  /** Taps a tab of the home strip by its title. */
  static void tapTab(HomeScreen home, String title) {
    // Every tab whose title matches is clicked, so a duplicate title is clicked twice and an
    // unknown title clicks nothing.
    ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.homescreen_pageslider_tabs)).getChildAt(0);
    for (int i = 0; i < tabs.getChildCount(); i++) {
      TextView t = (TextView) tabs.getChildAt(i).findViewById(R.id.tabtext);
      if (t.getText().toString().equals(title)) tabs.getChildAt(i).performClick();
    }
  }

  /** The texts shown by all rows of a list. */
  static String rowsText(AdapterView<?> list) {
    // Only rows the list has built are read, so the adapter is made to build them first.
    shadowOf(list).populateItems();
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), out);
    return out.toString();
  }

  static void collect(View v, StringBuilder out) {
    // A view that is not VISIBLE cuts off its whole subtree. Each TextView adds its text plus a
    // newline, so callers can match two adjacent texts joined by a newline.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
  }

  /** Taps an option cell of the open filter panel. */
  static void tapFilterOption(HomeScreen home, String option) {
    // Each list row is a filter group with its own grid of options; both levels need populateItems
    // before they have children. Every matching cell in every group is clicked.
    ListView groups = (ListView) home.findViewById(R.id.filter_listview);
    shadowOf(groups).populateItems();
    for (int g = 0; g < groups.getChildCount(); g++) {
      GridView grid = (GridView) groups.getChildAt(g).findViewById(R.id.filter_grid);
      shadowOf(grid).populateItems();
      for (int i = 0; i < grid.getChildCount(); i++) {
        if (((TextView) grid.getChildAt(i).findViewById(R.id.filter_id)).getText().toString().equals(option)) grid.getChildAt(i).performClick();
      }
    }
  }

  /**
   * back counts from the end: 1 is the latest body for the path, 2 the one before; it throws if
   * fewer bodies were received.
   */
  String last(String path, int back) {
    java.util.List<String> l = server.received(path);
    return l.get(l.size() - back);
  }

  NearbyFragment waitForNearby(HomeScreen home, String part) throws Exception {
    // Any body, not just the latest, may match, so a matching request sent earlier ends the wait
    // at once; then it waits for loading to end.
    waitFor(() -> server.received("/search/nearby").stream().anyMatch(b -> b.contains(part)));
    NearbyFragment nearby = (NearbyFragment) home.fragments.get(1);
    waitFor(() -> !nearby.loading);
    return nearby;
  }
  @Test
  public void nearbyTabLoadsStoresAroundTheDevice() throws Exception {
    HomeScreen home = openHome();
    tapTab(home, "Nearby");
    waitFor(() -> !server.received("/search/nearby").isEmpty());
    NearbyFragment nearby = (NearbyFragment) home.fragments.get(1);
    waitFor(() -> !nearby.loading);
    String sent = server.received("/search/nearby").get(0);
    // The first search must carry the location the device reports and a 50 km radius.
    assertTrue(sent, sent.contains("\"latitude\":12.9716") && sent.contains("\"longitude\":77.5946") && sent.contains("\"radiusInKm\":50.0"));
    String rows = rowsText((ListView) nearby.getView().findViewById(R.id.snippet_listview));
    assertTrue(rows, rows.contains("Urban Threads") && rows.contains("Flat 30% off on denims"));
  }

  @Test
  public void refreshOnlyOffersTextAndFiltersEachSendANewNearbySearch() throws Exception {
    HomeScreen home = openHome();
    tapTab(home, "Nearby");
    NearbyFragment nearby = waitForNearby(home, "\"ref\":\"nearby\"");
    ListView list = (ListView) nearby.getView().findViewById(R.id.snippet_listview);
    // Building all rows takes the list to its end, which is what prompts the page-2 request
    // awaited next.
    shadowOf(list).populateItems();
    waitForNearby(home, "\"pageNumber\":2");

    list.findViewById(R.id.onlyoffercontainer).performClick();
    // The toggle flips onlyOffers, so the new body must carry false.
    waitForNearby(home, "\"onlyOffers\":false");

    nearby.searchText.setText("coffee");
    // Calling onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
    nearby.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitForNearby(home, "\"text\":\"coffee\"");
    String rows = rowsText(list);
    assertTrue(rows, rows.contains("Bean There Cafe") && !rows.contains("Gizmo World"));

    list.findViewById(R.id.filtericonroot).performClick();
    // Gives the filter panel time to open before its visibility is checked.
    idleFor(500);
    assertEquals(View.VISIBLE, home.findViewById(R.id.search_filter).getVisibility());
    tapFilterOption(home, "Koramangala");
    home.findViewById(R.id.apply_filter).performClick();
    // The filter is sent as a map from filter type to its selected values.
    waitForNearby(home, "\"filters\":{\"LOCALITY\":[\"Koramangala\"]}");
    rows = rowsText(list);
    assertTrue(rows, rows.contains("Forum Mall, Koramangala") && !rows.contains("Indiranagar"));

    // refresh resolves the location again and reloads page 1 of the same search
    int before = server.received("/search/nearby").size();
    list.findViewById(R.id.refresh_icon_container).performClick();
    waitFor(() -> server.received("/search/nearby").size() > before);
    // The last two bodies are compared verbatim, so any change in text, filters or page between
    // them fails the test.
    assertEquals(last("/search/nearby", 2), last("/search/nearby", 1));
  }

  @Test
  public void withLocationOffNearbyShowsTheLocationPanelAndOffersTheSettings() throws Exception {
    HomeScreen home = openHome();
    LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    // With both providers off no location can be resolved, so no nearby search may be sent.
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    tapTab(home, "Nearby");
    idleFor(500);
    NearbyFragment nearby = (NearbyFragment) home.fragments.get(1);
    assertEquals(View.VISIBLE, nearby.getView().findViewById(R.id.locerrorroot).getVisibility());
    assertEquals("Please turn on location to see all offers running at stores around you.",
        ((TextView) nearby.getView().findViewById(R.id.locerrormsg)).getText().toString());
    assertTrue(server.received("/search/nearby").isEmpty());
    // The dialog's positive button must launch the system location-settings screen.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleFor(100);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

    // location back on: the panel's retry loads the stores
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // Turning on GPS alone is enough for the retry to resolve a location and send the first
    // search.
    nearby.getView().findViewById(R.id.locationretry).performClick();
    waitForNearby(home, "\"ref\":\"nearby\"");
    assertEquals(View.GONE, nearby.getView().findViewById(R.id.locerrorroot).getVisibility());
  }

  @Test
  public void applyingFiltersWhileTheFirstPageIsStillOnItsWayRunsTheFilteredSearch() throws Exception {
    HomeScreen home = openHome();
    tapTab(home, "Nearby");
    NearbyFragment nearby = (NearbyFragment) home.fragments.get(1);
    // Checked right after the tap, so the filter is applied while page 1 is still loading; the
    // rows must then come from the filtered search, not from a late unfiltered reply.
    assertTrue(nearby.loading);
    ListView list = (ListView) nearby.getView().findViewById(R.id.snippet_listview);
    list.findViewById(R.id.filtericonroot).performClick();
    tapFilterOption(home, "Koramangala");
    home.findViewById(R.id.apply_filter).performClick();
    waitForNearby(home, "\"filters\":{\"LOCALITY\":[\"Koramangala\"]}");
    String rows = rowsText(list);
    assertTrue(rows, rows.contains("Forum Mall, Koramangala") && !rows.contains("Indiranagar") && !rows.contains("MG Road"));
  }

  @Test
  public void resetClearsASelectedOptionDrawnInARecycledCell() throws Exception {
    HomeScreen home = openHome();
    tapTab(home, "Nearby");
    NearbyFragment nearby = waitForNearby(home, "\"ref\":\"nearby\"");
    ((ListView) nearby.getView().findViewById(R.id.snippet_listview)).findViewById(R.id.filtericonroot).performClick();
    idleFor(500);
    tapFilterOption(home, "Koramangala");
    // The first group's grid is the one searched; the loop below would run past its children and
    // fail if Koramangala were not in it.
    GridView grid = (GridView) ((ListView) home.findViewById(R.id.filter_listview)).getChildAt(0).findViewById(R.id.filter_grid);
    int selected = 0;
    while (!((TextView) grid.getChildAt(selected).findViewById(R.id.filter_id)).getText().toString().equals("Koramangala")) selected++;
    home.findViewById(R.id.filter_apply_reset).performClick();
    // the grid hands the cell of an unselected option back for the selected one, as it does with a recycled cell
    grid.getAdapter().getView(selected, grid.getChildAt(selected == 0 ? 1 : 0), grid);
    int before = server.received("/search/nearby").size();
    home.findViewById(R.id.apply_filter).performClick();
    waitFor(() -> server.received("/search/nearby").size() > before && !nearby.loading);
    // After reset the applied search must not carry the Koramangala filter.
    assertFalse(last("/search/nearby", 1), last("/search/nearby", 1).contains("Koramangala"));
  }
}
