/*
 * Tests the followed-stores screen. Stores are first followed through the app's request wrapper,
 * one at a time; the screen then asks the server for the favourited store entities and lists them.
 * Offline it shows a message instead of asking, and it loads once the screen comes back while
 * online.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.UserFavoriteDataInput;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The followed stores. */
public class FollowedStoresTest extends AppTest {

  /** Follows stores for this user the way the follow button does, one after another. */
  private void followed(Instorzapp app, String... storeIds) throws Exception {
    for (String id : storeIds) {
      // The count taken before each follow lets the wait below end on this store's save, so
      // follows reach the server one at a time and in the given order.
      final int before = server.received("/favorite/save").size();
      UserFavoriteDataInput in = new UserFavoriteDataInput();
      in.setUserId(Instorzapp.getUserId());
      in.setEntityType("Store");
      in.setEntityId(id);
      app.getRequestWrapper().followStore(in, new CancelableCallback<Boolean>(null, "followstore"), true);
      waitFor(() -> server.received("/favorite/save").size() > before);
    }
  }

  /** As FavoriteStoreClickListener opens it from the profile. */
  private static FavoriteStoreActivity openFollowed(Instorzapp app) {
    return Robolectric.buildActivity(FavoriteStoreActivity.class, new Intent(app, FavoriteStoreActivity.class)).setup().get();
  }

  @Test
  public void followedStoresAreListed() throws Exception {
    Instorzapp app = located();
    followed(app, "s6", "s1");
    FavoriteStoreActivity a = openFollowed(app);
    ListView list = (ListView) a.findViewById(R.id.saved_offer_listview);
    waitFor(() -> !a.getOffers().isEmpty());
    shadowOf(list).populateItems();

    // The two store rows appear in this order, each showing distance, offer count, name, address,
    // heart and first offer, and the Followed text comes after them.
    assertInOrder(visibleText(a), "1.3\n km \n4\noffers\nGizmo World\nMG Road High Street, MG Road\n♡\n20% off on headphones",
        "4.5\n km \n3\noffers\nUrban Threads\nForum Mall, Koramangala\n♡\nFlat 30% off on denims", "Followed");
    List<String> asked = server.received("/favorited/entities");
    assertEquals(1, asked.size());
    // One request for the first page: six stores per page and up to three offers for each store.
    assertTrue(asked.get(0), asked.get(0).startsWith("{\"entityType\":\"Store\",\"pageNumber\":1,\"pageSize\":6,\"offerPageNumber\":1,\"offerPageSize\":3,"));
    // The body ends with the favstore reference.
    assertTrue(asked.get(0), asked.get(0).endsWith("\"ref\":\"favstore\"}"));
  }

  @Test
  public void withNoneFollowedOrOfflineAMessageShows() throws Exception {
    Instorzapp app = located();
    FavoriteStoreActivity online = openFollowed(app);
    // Waits for both the request and the end of loading, so the empty message has been set by
    // then.
    waitFor(() -> !server.received("/favorited/entities").isEmpty() && !online.isLoading());
    assertTrue(visibleText(online).startsWith("You are not following any stores yet\n"));

    // The connectivity manager the app itself holds is set to no network.
    shadowOf(app.connectivityManager).setActiveNetworkInfo(null);
    FavoriteStoreActivity offline = openFollowed(app);
    assertTrue(visibleText(offline).startsWith("Please enable network to see followed stores.\n"));
    // Opened offline, the screen sends nothing: the count stays at the online screen's single
    // request.
    assertEquals(1, server.received("/favorited/entities").size());
  }

  @Test
  public void openedOfflineTheStoresLoadWhenTheScreenComesBackOnline() throws Exception {
    Instorzapp app = located();
    followed(app, "s6");
    // Offline before the screen is built, so its first load is skipped and only the message shows.
    shadowOf(app.connectivityManager).setActiveNetworkInfo(null);
    ActivityController<FavoriteStoreActivity> c = Robolectric.buildActivity(FavoriteStoreActivity.class, new Intent(app, FavoriteStoreActivity.class)).setup();
    assertTrue(visibleText(c.get()).startsWith("Please enable network to see followed stores.\n"));

    onWifi();
    // Coming back through restart and resume, now on Wi-Fi, makes the screen load the stores.
    FavoriteStoreActivity a = c.pause().stop().restart().resume().get();
    waitFor(() -> !a.getOffers().isEmpty());
    assertTrue(shown(a, (ListView) a.findViewById(R.id.saved_offer_listview)).contains("Gizmo World"));
  }
}
