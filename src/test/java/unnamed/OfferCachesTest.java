/*
 * Tests the saved-offers and recently-viewed caches against their preference files. seed writes
 * stores as a cache would, the app reloads them, and each test then saves an offer from a store
 * page or opens an offer page. The checks read the file or the in-memory cache. Store ids are kept
 * in one key joined by '#', and each store's JSON under a key made of a prefix plus its id.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.OfferDetailActivity;
import com.tortador.instorz.R;
import com.tortador.instorz.StoreDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The saved-offers and recently-viewed caches, kept in their preference files across starts. */
public class OfferCachesTest extends AppTest {

  static SharedPreferences prefs(String file) {
    return app().getSharedPreferences(file, Context.MODE_PRIVATE);
  }

  /** Stores x0, x1, ... as a cache writes them: the first with first snippets, the others with each. */
  static void seed(String file, String idsKey, String storeKey, int stores, int first, int each) {
    SharedPreferences.Editor editor = prefs(file).edit();
    // For stores 3, first 2, each 1: ids become x0#x1#x2, store x0 holds x0_0 and x0_1, x1 and x2
    // one snippet each.
    String ids = "";
    for (int s = 0; s < stores; s++) {
      String snippets = "";
      for (int o = 0; o < (s == 0 ? first : each); o++) {
        snippets += (o == 0 ? "" : ",") + "{\"id\":\"x" + s + "_" + o + "\",\"storeId\":\"x" + s + "\"}";
      }
      editor.putString(storeKey + "x" + s, "{\"storeId\":\"x" + s + "\",\"storeName\":\"Store " + s + "\",\"offerSnippets\":[" + snippets + "]}");
      ids += (s == 0 ? "" : "#") + "x" + s;
    }
    // commit writes synchronously, so the file is complete before the load call that follows.
    editor.putString(idsKey, ids).commit();
  }

  static StoreDetailActivity openStore(String id) throws Exception {
    StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class,
        Instorzapp.buildIntentForUri("instorz://app/store?id=" + id, null, app(), "home")).setup().get();
    // Rows are read only once storeLoaded shows the store page has its data.
    waitFor(() -> store.storeLoaded);
    return store;
  }

  /** Opens the offer of a row of store s1's page and saves it there; returns its id. */
  static String saveOfferOfRow(int row) throws Exception {
    StoreDetailActivity store = openStore("s1");
    ListView list = (ListView) store.findViewById(R.id.store_detail_list);
    shadowOf(list).populateItems();
    // Child 0 of the store list is not an offer row, so offer row n is child 1 + n.
    list.getChildAt(1 + row).performClick();
    Intent intent = shadowOf(store).getNextStartedActivity();
    OfferDetailActivity offer = Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();
    waitFor(() -> OfferDetailActivity.getOfferPage(offer) != null);
    offer.findViewById(R.id.offer_save_root).performClick();
    // The returned id comes from the intent that opened the offer page, the offer that was saved.
    return intent.getStringExtra("offerid");
  }

  @Test
  public void twoOffersOfAStoreSavedFromTheirPagesAreBothKeptInTheFile() throws Exception {
    onDevice();
    String first = saveOfferOfRow(0);
    String second = saveOfferOfRow(1);
    // The second save is awaited, then the first must still be there, so a second offer of s1 must
    // not overwrite the store's entry, whose key is the prefix plus s1.
    waitFor(() -> prefs("savedoffers_preffile").getString("savedoffermapprefs1", "").contains("\"id\":\"" + second + "\""));
    assertTrue(prefs("savedoffers_preffile").getString("savedoffermapprefs1", "").contains("\"id\":\"" + first + "\""));
  }

  @Test
  public void savingAnOfferWhileMoreThanFiftyAreSavedBringsTheCacheBackToFifty() throws Exception {
    onDevice();
    // x0 is the first store in the id list.
    seed("savedoffers_preffile", "savedoffer_storeid_key", "savedoffermappref", 17, 3, 3); // 51 offers
    app().loadSavedOffers();
    String saved = saveOfferOfRow(0);
    assertTrue(Instorzapp.savedOffersCache.hasSnippet(saved));
    // Trimming is pinned by these two checks: snippet x0_1 must be gone and x0_2 kept, while the
    // new offer stays.
    assertFalse(Instorzapp.savedOffersCache.hasSnippet("x0_1"));
    assertTrue(Instorzapp.savedOffersCache.hasSnippet("x0_2"));
  }

  @Test
  public void openingAnOfferWithFiftyRecentStoresKeepsFifty() throws Exception {
    onDevice();
    // Fifty stores, x0 with two offers and each of the others with one.
    seed("recentview_preffile", "recenetstoreid_key", "recentstoreoffermap", 50, 2, 1); // the oldest has two offers
    app().loadRecentViews();
    Robolectric.buildActivity(OfferDetailActivity.class, Instorzapp.buildIntentForUri("instorz://app/offer?id=o1", null, app(), "home")).setup();
    // Opening offer o1 appends its store s1 to the id list; waiting for that ending means the
    // write has landed.
    waitFor(() -> prefs("recentview_preffile").getString("recenetstoreid_key", "").endsWith("#s1"));
    String ids = prefs("recentview_preffile").getString("recenetstoreid_key", "");
    // Still 50 ids, now starting at x1: store x0 was dropped as s1 was added.
    assertEquals(50, ids.split("#").length);
    assertTrue(ids, ids.startsWith("x1#"));
  }
}
