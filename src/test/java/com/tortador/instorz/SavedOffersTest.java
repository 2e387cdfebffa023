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

/** Job 8: saved offers, grouped by store, from the server or offline from the saved cache. */
public class SavedOffersTest extends AppTest {

  /** Saves offers for this user the way the hearts do (one after another, so the server keeps their order). */
  private void saved(Instorzapp app, String... offerIds) throws Exception {
    for (String id : offerIds) {
      final int before = server.received("/favorite/save").size();
      UserFavoriteDataInput in = new UserFavoriteDataInput();
      in.setUserId(Instorzapp.getUserId());
      in.setEntityType("Offer");
      in.setEntityId(id);
      app.getRequestWrapper().saveOffer(in, new CancelableCallback<Boolean>(null, "saveoffer"));
      waitFor(() -> server.received("/favorite/save").size() > before);
    }
  }

  /** As SavedOfferClickListener2 (home screen) and SavedOfferClickListener (profile) open it. */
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

    assertInOrder(shown(a, list), "Sole Street\nForum Mall, Koramangala\n♥\nSneakers from Rs 999",
        "Urban Threads\nForum Mall, Koramangala\n♥\nFlat 30% off on denims", "Saved Offers");
    assertEquals(2, a.getOffers().size());
    assertEquals(2, a.getOffers().get(1).getOfferSnippets().size());
    List<String> asked = server.received("/favorited/entities");
    assertEquals(1, asked.size());
    assertTrue(asked.get(0), asked.get(0).startsWith("{\"entityType\":\"Offer\",\"pageNumber\":1,\"pageSize\":6,\"offerPageNumber\":1,\"offerPageSize\":3,"));
  }

  @Test
  public void aFullPageOfSixStoresAsksForTheNextPage() throws Exception {
    Instorzapp app = located();
    saved(app, "o1", "o3", "o4", "o5", "o7", "o11"); // six stores
    SavedOfferActivity a = openSaved(app);
    ListView list = (ListView) a.findViewById(R.id.saved_offer_listview);
    waitFor(() -> a.getOffers().size() == 6);
    shown(a, list); // the end of the list is in view

    waitFor(() -> server.received("/favorited/entities").size() == 2 && !a.isLoading());
    String next = server.received("/favorited/entities").get(1);
    assertTrue(next, next.startsWith("{\"entityType\":\"Offer\",\"pageNumber\":2,\"pageSize\":6,"));
    assertTrue(next, next.endsWith("\"ref\":\"savedoffer_1_0_0_0\"}"));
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
    View tile = ((ViewGroup) outletList.getChildAt(1).findViewById(R.id.mTwoWayView)).getChildAt(1);
    tile.findViewById(R.id.bookmark_container).performClick();
    waitFor(() -> !server.received("/favorite/save").isEmpty());

    shadowOf(app.connectivityManager).setActiveNetworkInfo(null);
    SavedOfferActivity a = openSaved(app);
    ListView list = (ListView) a.findViewById(R.id.saved_offer_listview);
    waitFor(() -> !a.getOffers().isEmpty());

    assertInOrder(shown(a, list), "Urban Threads\nMG Road High Street, MG Road\n♥\nFlat 30% off on denims");
    assertTrue(server.received("/favorited/entities").isEmpty());
  }
}
