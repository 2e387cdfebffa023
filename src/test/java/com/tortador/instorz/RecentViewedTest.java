/*
 * Fills the recently viewed list by tapping store headers and offer tiles on the outlets list of
 * offer o1. RecentViewedActivity is then opened and its rows are read. The tests check
 * newest-first order, that an offer seen twice is listed once, and that entries survive a
 * simulated process restart. For the restart, the in-memory RecentStoreCache is replaced and
 * reloaded from "recentview_preffile" through the app's onCreate and LoadingScreen.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.RecentStoreCache;

/** The stores and offers opened, newest first, kept across restarts. */
public class RecentViewedTest extends AppTest {

  /** The outlets of o1 (MG Road, Forum Mall, Indiranagar), a list whose rows are store headers and offer tiles. */
  private OfferStoresActivity outletsOfO1(Instorzapp app) throws Exception {
    Intent i = new Intent(app, OfferStoresActivity.class);
    i.putExtra("offerid", "o1");
    i.putExtra("startref", "offerpage");
    OfferStoresActivity a = Robolectric.buildActivity(OfferStoresActivity.class, i).setup().get();
    waitFor(() -> a.getOffers() != null);
    shadowOf((ListView) a.findViewById(R.id.offer_stores_list)).populateItems();
    return a;
  }

  private static ViewGroup row(OfferStoresActivity a, int store) {
    // Child 0 of the list is the offer header, so store n sits at child n + 1; for example, store
    // 0, MG Road, is child 1.
    return (ViewGroup) ((ListView) a.findViewById(R.id.offer_stores_list)).getChildAt(store + 1);
  }

  private static void tapOfferTile(OfferStoresActivity a, int store) {
    ((ViewGroup) row(a, store).findViewById(R.id.mTwoWayView)).getChildAt(1).performClick();
  }

  /** As HomeRecentViewedClickListener (home screen) and RecentViewedClickListener (profile) open it. */
  private static RecentViewedActivity openRecent(Instorzapp app) throws Exception {
    RecentViewedActivity a = Robolectric.buildActivity(RecentViewedActivity.class, new Intent(app, RecentViewedActivity.class)).setup().get();
    // The screen is returned only after loading has ended, so callers read the final list rather
    // than an intermediate state.
    waitFor(() -> !a.isLoading());
    return a;
  }

  @Test
  public void storesAndOffersOpenedAreListedNewestFirst() throws Exception {
    Instorzapp app = located();
    // Nothing has been opened yet, so the empty message leads the screen text.
    assertTrue(visibleText(openRecent(app)).startsWith("No recently viewed offers\n"));

    OfferStoresActivity outlets = outletsOfO1(app);
    tapOfferTile(outlets, 0); // o1 at MG Road
    assertEquals("o1", shadowOf(outlets).getNextStartedActivity().getStringExtra("offerid"));
    row(outlets, 2).findViewById(R.id.offer_hdr_scroll).performClick(); // the Indiranagar store
    assertEquals("s2", shadowOf(outlets).getNextStartedActivity().getStringExtra("storeid"));

    RecentViewedActivity recent = openRecent(app);
    String text = shown(recent, (ListView) recent.findViewById(R.id.saved_offer_listview));
    // The Indiranagar store was opened last, so it comes first, ahead of the MG Road entry with
    // its o1 tile. The "Recently Viewed" text follows after these rows.
    assertInOrder(text, "Urban Threads\nIndiranagar\n", "Urban Threads\nMG Road High Street, MG Road\n♡\nFlat 30% off on denims", "Recently Viewed");
    // Forum Mall was shown on the outlets list but never opened, so it must not appear.
    assertFalse(text, text.contains("Forum Mall"));
  }

  @Test
  public void anOfferViewedAgainIsListedOnce() throws Exception {
    Instorzapp app = located();
    tapOfferTile(outletsOfO1(app), 0);
    tapOfferTile(outletsOfO1(app), 0); // a second visit: the same offer from a new reply

    RecentViewedActivity recent = openRecent(app);
    String text = shown(recent, (ListView) recent.findViewById(R.id.saved_offer_listview));
    // A single store holding a single snippet proves the second view of o1 replaced the first,
    // even though the offer object came from a new reply.
    assertEquals(1, recent.getOffers().size());
    assertEquals(1, recent.getOffers().get(0).getOfferSnippets().size());
    assertEquals(text.indexOf("Flat 30% off on denims"), text.lastIndexOf("Flat 30% off on denims"));
  }

  @Test
  public void recentViewsComeBackAfterARestart() throws Exception {
    Instorzapp app = located();
    OfferStoresActivity outlets = outletsOfO1(app);
    row(outlets, 1).findViewById(R.id.offer_hdr_scroll).performClick(); // Forum Mall
    tapOfferTile(outlets, 0); // o1 at MG Road
    SharedPreferences saved = app.getSharedPreferences("recentview_preffile", Context.MODE_PRIVATE);
    // The wait requires the id list "s1#s3" plus one "recentstoreoffermap" key per store. Both are
    // needed so that the restart below finds everything already written.
    waitFor(() -> "s1#s3".equals(saved.getString("recenetstoreid_key", null))
        && saved.contains("recentstoreoffermaps1") && saved.contains("recentstoreoffermaps3"));

    // a new process: the cache is empty until the start screen loads it from the preferences
    Instorzapp.recentViewsCache = new RecentStoreCache();
    app().onCreate();
    Robolectric.buildActivity(LoadingScreen.class).setup();

    RecentViewedActivity recent = openRecent(app);
    // After the reload, the MG Road entry with its offer comes before Forum Mall.
    assertInOrder(shown(recent, (ListView) recent.findViewById(R.id.saved_offer_listview)),
        "Urban Threads\nMG Road High Street, MG Road\n♡\nFlat 30% off on denims", "Urban Threads\nForum Mall, Koramangala\n");
  }
}
