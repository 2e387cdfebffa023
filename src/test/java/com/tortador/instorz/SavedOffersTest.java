/*
 * Covers SavedOfferActivity. The saved helper saves offers on the test server one by one, and the
 * screen then lists them grouped by store from /favorited/entities. Paging asks for a second page
 * only after a full page of six stores. Offline, the screen shows offers from
 * Instorzapp.savedOffersCache, or a network message when that cache is empty, and it loads once
 * the screen returns online. Other tests follow a saved row to all its outlets and check that the
 * filled heart stays on the saved offer alone.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.UserFavoriteDataInput;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Saved offers, grouped by store, from the server or offline from the saved cache. */
public class SavedOffersTest extends AppTest {

  /** Saves offers for this user the way the hearts do (one after another, so the server keeps their order). */
  private void saved(Instorzapp app, String... offerIds) throws Exception {
    for (String id : offerIds) {
      // The count is taken before each save, and the loop waits for it to grow. Each request
      // therefore reaches the server before the next one is sent, which keeps the saved order.
      final int before = server.received("/favorite/save").size();
      UserFavoriteDataInput in = new UserFavoriteDataInput();
      in.setUserId(Instorzapp.getUserId());
      in.setEntityType("Offer");
      in.setEntityId(id);
      app.getRequestWrapper().saveOffer(in, new CancelableCallback<Boolean>(null, "saveoffer"));
      waitFor(() -> server.received("/favorite/save").size() > before);
    }
  }

  /** As HomeSavedOfferClickListener (home screen) and SavedOfferClickListener (profile) open it. */
  private static SavedOfferActivity openSaved(Instorzapp app) {
    return Robolectric.buildActivity(SavedOfferActivity.class, new Intent(app, SavedOfferActivity.class)).setup().get();
  }

  @Test
  public void savedOffersAreListedUnderTheirStores() throws Exception {
    Instorzapp app = located();
    saved(app, "o7", "o1", "o2");
    SavedOfferActivity a = openSaved(app);
    ListView list = (ListView) a.findViewById(R.id.saved_offer_listview);
    waitFor(() -> !a.getOffers().isEmpty());

    // o1 and o2 belong to the same store, so three saves give two store rows, the second with two
    // snippets. A filled ♥ marks each saved offer.
    assertInOrder(shown(a, list), "Sole Street\nForum Mall, Koramangala\n♥\nSneakers from Rs 999",
        "Urban Threads\nForum Mall, Koramangala\n♥\nFlat 30% off on denims", "Saved Offers");
    assertEquals(2, a.getOffers().size());
    assertEquals(2, a.getOffers().get(1).getOfferSnippets().size());
    List<String> asked = server.received("/favorited/entities");
    assertEquals(1, asked.size());
    // The first request asks for page 1 with six stores per page and up to three offers per store.
    assertTrue(asked.get(0), asked.get(0).startsWith("{\"entityType\":\"Offer\",\"pageNumber\":1,\"pageSize\":6,\"offerPageNumber\":1,\"offerPageSize\":3,"));
  }

  /** The saved list of a located user who saved these offers, with its rows laid out. */
  private SavedOfferActivity savedList(String... offerIds) throws Exception {
    saved(located(), offerIds);
    SavedOfferActivity a = openSaved(app());
    waitFor(() -> !a.getOffers().isEmpty());
    // Laying out the rows is what lets later findViewById calls reach views inside the list.
    shown(a, (ListView) a.findViewById(R.id.saved_offer_listview));
    return a;
  }

  @Test
  public void aSavedStoreRowOpensAllItsOutletsNearestFirst() throws Exception {
    SavedOfferActivity a = savedList("o1");
    // The row's link counts the store's three outlets, and OtherStoreActivity is expected to list
    // all three, nearest first.
    assertTrue(visibleText(a).contains("See all 3 outlets"));

    a.findViewById(R.id.other_stores).performClick();
    Intent outlets = shadowOf(a).getNextStartedActivity();
    assertEquals(OtherStoreActivity.class.getName(), outlets.getComponent().getClassName());
    OtherStoreActivity other = Robolectric.buildActivity(OtherStoreActivity.class, outlets).setup().get();
    ListView rows = (ListView) other.findViewById(R.id.otherstores_listview);
    waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
    assertInOrder(shown(other, rows), "Urban Threads\nMG Road High Street, MG Road", "Urban Threads\nForum Mall, Koramangala",
        "Urban Threads\nIndiranagar");
  }

  @Test
  public void anOpenedSavedOfferFillsOnlyItsOwnHeartOnLaterLists() throws Exception {
    SavedOfferActivity a = savedList("o1");
    ((ViewGroup) a.findViewById(R.id.mTwoWayView)).getChildAt(1).performClick();
    assertEquals(OfferDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    // on from the offer's page to its store and the store's shopping area
    ShoppingAreaActivity area = ShoppingAreaPageTest.openArea(app(), "sa1");
    // Both offers in this area are listed, but only the saved o1 shows ♥; the unsaved Sole Street
    // offer keeps ♡.
    assertInOrder(shown(area, ShoppingAreaActivity.getDetailList(area)), "Sole Street\nForum Mall, Koramangala\n♡\nSneakers from Rs 999",
        "Urban Threads\nForum Mall, Koramangala\n♥\nFlat 30% off on denims");
  }

  @Test
  public void aFullPageOfSixStoresAsksForTheNextPage() throws Exception {
    Instorzapp app = located();
    // Six saved offers from six stores fill page 1 exactly (page size 6), which is what triggers a
    // request for the next page.
    saved(app, "o1", "o3", "o4", "o5", "o7", "o11"); // six stores
    SavedOfferActivity a = openSaved(app);
    ListView list = (ListView) a.findViewById(R.id.saved_offer_listview);
    waitFor(() -> a.getOffers().size() == 6);
    shown(a, list); // the end of the list is in view

    waitFor(() -> server.received("/favorited/entities").size() == 2 && !a.isLoading());
    String next = server.received("/favorited/entities").get(1);
    // The follow-up request asks for pageNumber 2 with the same page size.
    assertTrue(next, next.startsWith("{\"entityType\":\"Offer\",\"pageNumber\":2,\"pageSize\":6,"));
    assertTrue(next, next.endsWith("\"ref\":\"savedoffer_1_0_0_0\"}"));
    // Page 2 came back empty, so scrolling to the end again sends no third request, and the list
    // stays at six stores.
    shown(a, list); // page 2 was empty: the end
    idleFor(100);
    assertEquals(2, server.received("/favorited/entities").size());
    assertEquals(6, a.getOffers().size());
  }

  @Test
  public void withNothingSavedOrOfflineWithNoCacheAMessageShows() throws Exception {
    Instorzapp app = located();
    SavedOfferActivity online = openSaved(app);
    waitFor(() -> !server.received("/favorited/entities").isEmpty() && !online.isLoading());
    assertTrue(visibleText(online).startsWith("You have not saved any offers yet\n"));

    // Offline with an empty saved cache, the screen shows the network message without contacting
    // the server. The request count stays at the single online one.
    shadowOf(app.connectivityManager).setActiveNetworkInfo(null);
    SavedOfferActivity offline = openSaved(app);
    assertTrue(visibleText(offline).startsWith("Please enable network to see saved offers.\n"));
    assertEquals(1, server.received("/favorited/entities").size());
  }

  @Test
  public void offlineTheOffersSavedOnThisDeviceAreShown() throws Exception {
    Instorzapp app = located();
    // the heart on a list tile (outlets of o1; the nearest is MG Road) fills the saved cache
    Intent i = new Intent(app, OfferStoresActivity.class);
    i.putExtra("offerid", "o1");
    i.putExtra("startref", "offerpage");
    OfferStoresActivity outlets = Robolectric.buildActivity(OfferStoresActivity.class, i).setup().get();
    ListView outletList = (ListView) outlets.findViewById(R.id.offer_stores_list);
    waitFor(() -> outlets.getOffers() != null);
    shadowOf(outletList).populateItems();
    // Child 1 is the nearest outlet, MG Road, and the tile at index 1 inside it is o1. Its heart
    // adds o1 to the device's saved cache.
    View tile = ((ViewGroup) outletList.getChildAt(1).findViewById(R.id.mTwoWayView)).getChildAt(1);
    tile.findViewById(R.id.bookmark_container).performClick();
    waitFor(() -> !server.received("/favorite/save").isEmpty());

    shadowOf(app.connectivityManager).setActiveNetworkInfo(null);
    SavedOfferActivity a = openSaved(app);
    ListView list = (ListView) a.findViewById(R.id.saved_offer_listview);
    waitFor(() -> !a.getOffers().isEmpty());

    assertInOrder(shown(a, list), "Urban Threads\nMG Road High Street, MG Road\n♥\nFlat 30% off on denims");
    // Offline, the list comes from the local cache, and /favorited/entities is never requested.
    assertTrue(server.received("/favorited/entities").isEmpty());
  }

  @Test
  public void openedOfflineTheOffersLoadWhenTheScreenComesBackOnline() throws Exception {
    Instorzapp app = located();
    saved(app, "o1");
    shadowOf(app.connectivityManager).setActiveNetworkInfo(null);
    ActivityController<SavedOfferActivity> c = Robolectric.buildActivity(SavedOfferActivity.class, new Intent(app, SavedOfferActivity.class)).setup();
    assertTrue(visibleText(c.get()).startsWith("Please enable network to see saved offers.\n"));

    onWifi();
    // After connectivity returns, the pause, stop, restart and resume cycle is what makes the
    // screen fetch the saved offers.
    SavedOfferActivity a = c.pause().stop().restart().resume().get();
    waitFor(() -> !a.getOffers().isEmpty());
    assertTrue(shown(a, (ListView) a.findViewById(R.id.saved_offer_listview)).contains("Flat 30% off on denims"));
  }

  @Test
  public void leftWhileTheOffersLoadTheyLoadOnReturn() throws Exception {
    Instorzapp app = located();
    saved(app, "o1");
    // Two requests are expected: the one abandoned on leaving and the one repeated when the screen
    // comes back.
    SavedOfferActivity a = leftWhileLoadingAndBack(SavedOfferActivity.class, new Intent(app, SavedOfferActivity.class), s -> s.isLoading());
    waitFor(() -> !a.getOffers().isEmpty());
    assertEquals(2, server.received("/favorited/entities").size());
  }
}
