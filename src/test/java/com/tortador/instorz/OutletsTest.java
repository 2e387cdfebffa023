/*
 * Drives OfferStoresActivity and OtherStoreActivity under Robolectric, using intents built the way
 * the app's click listeners and shared links build them. Each test waits for getOffers() to turn
 * non-null and then checks the laid-out list text in order. It also checks the JSON bodies the
 * test server received, which carry the located() coordinates 12.9716 and 77.5946. One test splits
 * the lifecycle so the list header exists before the reply arrives. The last test leaves the
 * screen during the load and returns.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tortador.backend.SearchRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The outlets of an offer (OfferStoresActivity) and all outlets of a store (OtherStoreActivity). */
public class OutletsTest extends AppTest {

  @Test
  public void outletsOfAnOfferAreListedNearestFirst() throws Exception {
    Instorzapp app = located();
    // as OfferStoresClickListener opens it from the offer page
    Intent i = new Intent(app, OfferStoresActivity.class);
    i.putExtra("offerid", "o1");
    i.putExtra("offertitle", "Flat 30% off on denims");
    i.putExtra("offerdesc", "On all jeans and denim jackets");
    i.putExtra("offerimagepath", "offers/o1.png");
    i.putExtra("startref", "offerpage");
    OfferStoresActivity a = Robolectric.buildActivity(OfferStoresActivity.class, i).setup().get();
    waitFor(() -> a.getOffers() != null);
    String text = shown(a, (ListView) a.findViewById(R.id.offer_stores_list));

    // The offer's title and description head the list, and the three outlets follow in rising
    // distance: 1.1, then 4.5, then 5.0 km.
    assertInOrder(text, "Flat 30% off on denims", "On all jeans and denim jackets",
        "1.1\n km \n2\noffers\nUrban Threads\nMG Road High Street, MG Road",
        "4.5\n km \n3\noffers\nUrban Threads\nForum Mall, Koramangala",
        "5.0\n km \n2\noffers\nUrban Threads\nIndiranagar");
    List<String> asked = server.received("/offer/stores");
    assertEquals(1, asked.size()); // 3 of 6: the last page
    // This intent already carries the offer's title and description, and the request says
    // offerRequired false. The shared-link test below passes only an id and image path, and its
    // request says true.
    assertTrue(asked.get(0), asked.get(0).contains("\"offerId\":\"o1\",\"offerRequired\":false,\"pageNumber\":1,\"pageSize\":6"));
    // For this screen the ref is the intent's startref unchanged. OtherStoreActivity's request
    // below appends "|allstorepage" to its ref.
    assertTrue(asked.get(0), asked.get(0).contains("\"latitude\":12.9716,\"longitude\":77.5946,\"ref\":\"offerpage\""));
  }

  @Test
  public void allOutletsOfAStoreAreSearchedByStoreName() throws Exception {
    Instorzapp app = located();
    // as OtherStoreClickListener opens it from a search result row: the search cloned, limited to the store name
    SearchRequest search = new SearchRequest();
    search.setText("denim");
    search.setLatitude(12.9716);
    search.setLongitude(77.5946);
    Map<String, List<String>> filters = new HashMap<String, List<String>>();
    filters.put("STORE_NAME", Arrays.asList("Urban Threads"));
    search.setFilters(filters);
    Intent i = new Intent(app, OtherStoreActivity.class);
    i.putExtra("otherstoresearch", new Gson().toJson(search));
    i.putExtra("startref", "search_0_0_1_0");
    OtherStoreActivity a = Robolectric.buildActivity(OtherStoreActivity.class, i).setup().get();
    waitFor(() -> a.getOffers() != null);
    String text = shown(a, (ListView) a.findViewById(R.id.otherstores_listview));

    // Only the first outlet's full row is pinned here: the header, then its offer tile with the
    // unfilled ♡ heart. The other two outlets are matched by store name and address only.
    assertInOrder(text, "1.1\n km \n2\noffers\nUrban Threads\nMG Road High Street, MG Road\n♡\nFlat 30% off on denims",
        "Urban Threads\nForum Mall, Koramangala", "Urban Threads\nIndiranagar");
    List<String> asked = server.received("/search");
    assertEquals(1, asked.size());
    assertTrue(asked.get(0), asked.get(0).contains("\"text\":\"denim\",\"onlyOffers\":false,\"filters\":{\"STORE_NAME\":[\"Urban Threads\"]},"
        + "\"pageNumber\":1,\"pageSize\":6,\"offerPageNumber\":1,\"offerPageSize\":3"));
    // The activity keeps the given startref and appends "|allstorepage" to it.
    assertTrue(asked.get(0), asked.get(0).contains("\"ref\":\"search_0_0_1_0|allstorepage\""));
  }

  @Test
  public void aSharedOutletsLinkTakesTheHeaderFromTheServer() throws Exception {
    Instorzapp app = located();
    // Only the offer id and image path come from the link, so the header's title and description
    // must come from the /offer/stores reply.
    Intent i = Instorzapp.buildIntentForUri("http://android.shop.example/offerstores?id=o4&imagePath=offers/o4.png", null, app, "share_wapp");
    // the header row is laid out before the reply comes (on a device the first frame comes first;
    // here the reply can come while the activity starts)
    ActivityController<OfferStoresActivity> c = Robolectric.buildActivity(OfferStoresActivity.class, i).create();
    OfferStoresActivity a = c.get();
    // Rows are laid out between create() and start(), so the header view already exists when the
    // reply fills it. The assertion below then proves the header is refreshed with the server's
    // title and description.
    shadowOf((ListView) a.findViewById(R.id.offer_stores_list)).populateItems();
    c.start().postCreate(null).resume().visible();
    waitFor(() -> a.getOffers() != null);
    String text = shown(a, (ListView) a.findViewById(R.id.offer_stores_list));

    assertInOrder(text, "Free cookie with any coffee\nAny hot or cold coffee\n", "Bean There Cafe\nForum Mall, Koramangala",
        "Bean There Cafe\nIndiranagar");
    // Unlike an intent from the offer page, this request asks for the offer itself, because the
    // link carried no title or description.
    assertTrue(server.received("/offer/stores").get(0).contains("\"offerId\":\"o4\",\"offerRequired\":true"));
  }

  @Test
  public void leftWhileTheOutletsLoadTheyLoadOnReturn() throws Exception {
    Instorzapp app = located();
    Intent i = new Intent(app, OfferStoresActivity.class);
    i.putExtra("offerid", "o1");
    i.putExtra("startref", "offerpage");
    // The predicate tells leftWhileLoadingAndBack when the load is still in flight. The two
    // /offer/stores requests expected below are the one abandoned on leaving and the one repeated
    // on return.
    OfferStoresActivity a = leftWhileLoadingAndBack(OfferStoresActivity.class, i, o -> o.isLoading());
    waitFor(() -> a.getOffers() != null);
    assertEquals(2, server.received("/offer/stores").size());
  }
}
