/*
 * Checks saving and unsaving offers from three places: the offer page's heart, a store page row,
 * and a tile on the outlets list. Each save should fill the heart, send /favorite/save or
 * /favorite/remove, and add to or drop from Instorzapp.savedOffersCache. Each save also updates
 * "savedoffers_preffile", where "savedoffer_storeid_key" holds '#'-joined store ids and
 * "savedoffermappref" plus a store id holds that store's offers as JSON. A restart simulation then
 * reloads the cache from that file, and a tap made offline is expected to change nothing.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.OfferSnippetCache;

public class SaveOfferTest extends AppTest {

  private static SharedPreferences savedPrefs() {
    return app().getSharedPreferences("savedoffers_preffile", Context.MODE_PRIVATE);
  }

  private static String heart(int id) {
    // The heart glyphs come from string resources, so the icon text is compared against app
    // strings rather than literal characters.
    return app().getString(id);
  }

  @Test
  public void heartsOfOfferPageAndStorePageRowSaveAndSavedOffersComeBackAfterARestart() throws Exception {
    onDevice();
    // The OfferPageTest helpers open offer o1 from the page of store s1.
    OfferDetailActivity offer = OfferPageTest.open(OfferPageTest.tapOfferOnStorePage("s1", 0));
    offer.findViewById(R.id.offer_save_root).performClick();
    assertEquals(heart(R.string.heart_fill), ((TextView) offer.findViewById(R.id.offer_save_icon)).getText().toString());
    waitFor(() -> !server.received("/favorite/save").isEmpty());
    // startsWith pins only the leading fields, so fields later in the body can change without
    // breaking the test.
    assertTrue(server.received("/favorite/save").get(0).startsWith("{\"entityId\":\"o1\",\"entityType\":\"Offer\""));

    Intent intent = Instorzapp.buildIntentForUri("instorz://app/store?id=s6", null, app(), "home");
    StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    waitFor(() -> store.storeLoaded);
    ListView list = (ListView) store.findViewById(R.id.store_detail_list);
    shadowOf(list).populateItems();
    // The row at index 1 of store s6's list holds offer o5, as the second save body confirms.
    list.getChildAt(1).findViewById(R.id.bookmark_container).performClick();
    assertEquals(heart(R.string.heart_fill), ((TextView) list.getChildAt(1).findViewById(R.id.bookmark_icon)).getText().toString());
    waitFor(() -> server.received("/favorite/save").size() == 2);
    assertTrue(server.received("/favorite/save").get(1).startsWith("{\"entityId\":\"o5\",\"entityType\":\"Offer\""));
    // Store ids are appended in save order, giving "s1#s6" after o1 and then o5 are saved.
    waitFor(() -> "s1#s6".equals(savedPrefs().getString("savedoffer_storeid_key", null)));
    assertTrue(savedPrefs().getString("savedoffermapprefs6", "").contains("\"id\":\"o5\""));

    // a new start of the process reloads the saved offers from the preferences file
    Instorzapp.savedOffersCache = new OfferSnippetCache();
    app().onCreate();
    app().loadSavedOffers();
    assertTrue(Instorzapp.savedOffersCache.hasSnippet("o1"));
    assertTrue(Instorzapp.savedOffersCache.hasSnippet("o5"));
  }

  @Test
  public void unsavingTheLastSavedOfferOfAStoreDropsItAndOfflineTapsChangeNothing() throws Exception {
    onDevice();
    OfferDetailActivity offer = OfferPageTest.open(OfferPageTest.tapOfferOnStorePage("s1", 0));
    View save = offer.findViewById(R.id.offer_save_root);
    TextView icon = (TextView) offer.findViewById(R.id.offer_save_icon);
    save.performClick();
    waitFor(() -> "s1".equals(savedPrefs().getString("savedoffer_storeid_key", null)));
    idleFor(1000); // the pulse ends

    save.performClick();
    waitFor(() -> !server.received("/favorite/remove").isEmpty());
    assertTrue(server.received("/favorite/remove").get(0).startsWith("{\"entityId\":\"o1\",\"entityType\":\"Offer\""));
    assertEquals(heart(R.string.heart_thin), icon.getText().toString());
    assertFalse(Instorzapp.savedOffersCache.hasSnippet("o1"));
    // Removing s1's only saved offer leaves the id list as an empty string, not a missing key, and
    // deletes that store's offer map.
    assertEquals("", savedPrefs().getString("savedoffer_storeid_key", null));
    assertFalse(savedPrefs().contains("savedoffermapprefs1"));
    idleFor(1000);

    // With no active network the app treats itself as offline. The tap must leave the heart thin
    // and send no second save request.
    shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    save.performClick();
    idleFor(1000);
    assertEquals(heart(R.string.heart_thin), icon.getText().toString());
    assertEquals(1, server.received("/favorite/save").size());
  }

  @Test
  public void aListTileHeartSavesTheOfferUnderItsStore() throws Exception {
    onDevice();
    OfferDetailActivity offer = OfferPageTest.open(OfferPageTest.tapOfferOnStorePage("s1", 0));
    offer.findViewById(R.id.allstorescontainer).performClick();
    OfferStoresActivity outlets = Robolectric.buildActivity(OfferStoresActivity.class, shadowOf(offer).getNextStartedActivity()).setup().get();
    // The tile rows arrive with the reply, so the test waits until the first bookmark container
    // exists; findViewById returns that first one.
    waitFor(() -> outlets.findViewById(R.id.bookmark_container) != null);
    View tile = outlets.findViewById(R.id.bookmark_container);
    tile.performClick();
    assertEquals(heart(R.string.heart_fill), ((TextView) tile.findViewById(R.id.bookmark_icon)).getText().toString());
    waitFor(() -> !server.received("/favorite/save").isEmpty());
    assertTrue(server.received("/favorite/save").get(0).startsWith("{\"entityId\":\"o1\",\"entityType\":\"Offer\""));
    assertTrue(Instorzapp.savedOffersCache.hasSnippet("o1"));
    // The store the tile belongs to is not fixed by the test, so its id is read back from the key
    // and used to find the store's offer map.
    waitFor(() -> savedPrefs().getString("savedoffer_storeid_key", "").length() > 0);
    String storeId = savedPrefs().getString("savedoffer_storeid_key", null);
    assertTrue(savedPrefs().getString("savedoffermappref" + storeId, "").contains("\"id\":\"o1\""));
  }
}
