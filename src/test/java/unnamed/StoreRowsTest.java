/*
 * Tests store rows of the Nearby list: paging a row's horizontal offer strip, opening map
 * directions, loading the list's next page, opening a store's other outlets, and the coordinates
 * sent when an offer is tapped. row finds a row by its text, scrolling since only built rows can
 * be read. installMaps registers a handler for geo: links, and openNearby waits for the first
 * nearby search to finish.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.tortador.instorz.AppTest;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.OtherStoreActivity;
import com.tortador.instorz.R;
import com.tortador.instorz.StoreDetailActivity;
import com.tortador.viewutils.TwoWayView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StoreRowsTest extends AppTest {

  /** The row of the store list that shows the given text, scrolled to the top of the screen. */
  static View row(ListView list, String text) {
    for (int p = 0; p < list.getAdapter().getCount(); p++) {
      // Selecting a position puts its row first, so child 0 is checked after idleFor lets the list
      // lay it out.
      list.setSelection(p);
      idleFor(100);
      StringBuilder out = new StringBuilder();
      NearbyTest.collect(list.getChildAt(0), out);
      if (out.toString().contains(text)) return list.getChildAt(0);
    }
    // Falls back to the built children when no row reached the top showing the text, such as a
    // last row the list cannot scroll to the top.
    for (int i = 0; i < list.getChildCount(); i++) {
      StringBuilder out = new StringBuilder();
      NearbyTest.collect(list.getChildAt(i), out);
      if (out.toString().contains(text)) return list.getChildAt(i);
    }
    // Fails the test instead of returning null.
    throw new AssertionError("no row shows " + text);
  }

  /** A device with Google Maps installed, which handles geo: links. */
  public static void installMaps() {
    IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
    geo.addDataScheme("geo");
    install("com.google.android.apps.maps", geo);
  }

  /** The Nearby tab, once its first page of stores has come. */
  NearbyFragment openNearby(HomeScreen home) throws Exception {
    NearbyTest.tapTab(home, "Nearby");
    waitFor(() -> !server.received("/search/nearby").isEmpty());
    NearbyFragment nearby = (NearbyFragment) home.fragments.get(1);
    waitFor(() -> !nearby.loading);
    return nearby;
  }

  @Test
  public void aRowPagesItsOffersAndOpensDirectionsAndOtherOutlets() throws Exception {
    HomeScreen home = NearbyTest.openHome();
    NearbyFragment nearby = openNearby(home);
    ListView list = (ListView) nearby.getView().findViewById(R.id.snippet_listview);

    // Gizmo World has 4 offers and the first page brought 3: as its row scrolls near their end, it asks for the next page
    View gizmo = row(list, "Gizmo World");
    TwoWayView offers = (TwoWayView) gizmo.findViewById(R.id.mTwoWayView);
    // 5 is one pad item plus 4 offers, so the second offer page must have arrived.
    waitFor(() -> offers.getAdapter().getCount() == 5); // a pad and 4 offers
    String sent = server.received("/searched/offers").get(0);
    // The offers request must name store s6 and page 2 of its offers.
    assertTrue(sent, sent.contains("\"storeId\":\"s6\"") && sent.contains("\"offerPageNumber\":2"));

    installMaps();
    gizmo.findViewById(R.id.direction_container).performClick();
    idleFor(500);
    Intent map = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, map.getAction());
    // The geo link starts at the device's location and queries the store's coordinates with its
    // name as the label.
    assertEquals("geo:12.9716,77.5946?q=12.9752,77.6068(Gizmo World)", map.getData().toString());

    // the list's own search is left as it was: its next page brings the next stores with their first offers
    shadowOf(list).populateItems();
    // Exactly two nearby searches: paging the row's offers must not have sent a nearby search of
    // its own.
    waitFor(() -> server.received("/search/nearby").size() == 2 && !nearby.loading);
    String next = server.received("/search/nearby").get(1);
    // Page 2 must carry neither the row's storeId nor its offer page, so paging a row leaves the
    // list's search unchanged.
    assertTrue(next, next.contains("\"pageNumber\":2") && !next.contains("storeId") && !next.contains("\"offerPageNumber\":2"));
    StringBuilder nextRow = new StringBuilder();
    // The newline matches name and locality as two TextViews, as collect joins them.
    NearbyTest.collect(row(list, "Urban Threads\nIndiranagar"), nextRow);
    assertTrue(nextRow.toString(), nextRow.toString().contains("Flat 30% off on denims"));

    row(list, "See all 3 outlets").findViewById(R.id.other_stores).performClick();
    Intent outlets = shadowOf(home).getNextStartedActivity();
    assertEquals(OtherStoreActivity.class.getName(), outlets.getComponent().getClassName());
    // The outlets search filters on the store name.
    assertTrue(outlets.getStringExtra("otherstoresearch").contains("\"STORE_NAME\":[\"Urban Threads\"]"));
    OtherStoreActivity other = Robolectric.buildActivity(OtherStoreActivity.class, outlets).setup().get();
    waitFor(() -> !server.received("/search").isEmpty());
    ListView outletRows = (ListView) other.findViewById(R.id.otherstores_listview);
    // All three outlet rows must arrive before their text is read.
    waitFor(() -> outletRows.getAdapter().getCount() == 3); // the three Urban Threads outlets
    String shown = NearbyTest.rowsText(outletRows);
    assertTrue(shown, shown.contains("Koramangala") && shown.contains("Indiranagar") && shown.contains("MG Road") && !shown.contains("Gizmo"));
  }

  @Test
  public void anOfferTappedInAStoreRowOrOnTheStorePageCarriesItsStoresCoordinates() throws Exception {
    HomeScreen home = NearbyTest.openHome();
    NearbyFragment nearby = openNearby(home);
    TwoWayView offers = (TwoWayView) row((ListView) nearby.getView().findViewById(R.id.snippet_listview), "Gizmo World").findViewById(R.id.mTwoWayView);
    // Child 0 of the strip is the pad, so child 1 is the first offer.
    offers.getChildAt(1).performClick(); // the pad, then the first offer
    Intent tile = shadowOf(home).getNextStartedActivity();
    // These coordinates match the store's place in the geo link above.
    assertEquals(12.9752, tile.getDoubleExtra("latitude", 0), 1e-9);
    assertEquals(77.6068, tile.getDoubleExtra("longitude", 0), 1e-9);

    StoreDetailActivity store = OfferCachesTest.openStore("s1");
    ListView list = (ListView) store.findViewById(R.id.store_detail_list);
    shadowOf(list).populateItems();
    // Child 1 is the first offer row, as in OfferCachesTest.saveOfferOfRow.
    list.getChildAt(1).performClick();
    Intent page = shadowOf(store).getNextStartedActivity();
    assertEquals(12.9345, page.getDoubleExtra("latitude", 0), 1e-9);
    assertEquals(77.6112, page.getDoubleExtra("longitude", 0), 1e-9);
  }
}
