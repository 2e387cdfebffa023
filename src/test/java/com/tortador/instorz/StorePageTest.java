/*
 * Opens StoreDetailActivity from the intent buildIntentForUri builds for an instorz store link,
 * then checks the rendered rows, the requests, the offer paging, error and retry, and the back
 * handling. openStore waits until storeLoaded or the network error view is up, so a failed load
 * also returns. rows builds the list's child views so that visibleText can read them. A scroll to
 * the last row asks for the next offers page. Each retry test restarts the server on its old port
 * so the app's base URL reaches it again.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StorePageTest extends AppTest {

  /** Opened with the intent the app builds for a store link (feeds, notifications, shared links). */
  private StoreDetailActivity openStore(String storeId) throws Exception {
    Intent intent = Instorzapp.buildIntentForUri("instorz://app/store?id=" + storeId, null, app(), "home");
    StoreDetailActivity a = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    waitFor(() -> a.storeLoaded || a.findViewById(R.id.network_error_root).getVisibility() == View.VISIBLE);
    return a;
  }

  private static ListView rows(Activity a) {
    ListView list = (ListView) a.findViewById(R.id.store_detail_list);
    shadowOf(list).populateItems();
    return list;
  }

  @Test
  public void storePageShowsHeaderFirstOffersAndDetailThenPagesMoreOffers() throws Exception {
    onDevice();
    StoreDetailActivity a = openStore("s9");
    ListView list = rows(a);

    // The first page request asks for five initial offers.
    assertTrue(server.received("/store/page").get(0).contains("\"storeId\":\"s9\",\"initialNumOffers\":5"));
    String text = visibleText(a);
    for (String shown : new String[] {"Toy Town\nSayyaji Rao Road", "Toy store\n6\nOffers", "Board games at 20% off\nAll family games",
        "Remote cars from Rs 799", "08212345609\n88 Sayyaji Rao Road, Mysore\n10:00 - 21:00\nToys\n125.8 km"}) {
      assertTrue(shown, text.contains(shown));
    }
    assertFalse(text.contains("10% off on building blocks"));
    // The list holds five offers plus the header row and the detail row.
    assertEquals(5 + 2, list.getCount());

    // Selecting the last row asks for offers page 2 with pageSize 5. One more offer comes back,
    // which gives 6 + 2 rows and clears hasMoreOffers.
    list.setSelection(list.getCount() - 1); // scrolled to the end
    waitFor(() -> list.getCount() == 6 + 2);
    assertTrue(server.received("/store/offers").get(0).contains("\"storeId\":\"s9\",\"pageNumber\":2,\"pageSize\":5"));
    rows(a);
    assertTrue(visibleText(a).contains("10% off on building blocks\nAll sets"));
    assertFalse(a.hasMoreOffers);
  }

  @Test
  public void failedLoadShowsErrorAndRetryLoadsThePage() throws Exception {
    onDevice();
    // The port is kept so the server can be restarted at the address the app already uses.
    int port = java.net.URI.create(server.url()).getPort();
    server.stop();
    StoreDetailActivity a = openStore("s1");
    View error = a.findViewById(R.id.network_error_root);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.store_detail_list).getVisibility());
    assertTrue(((TextView) error.findViewById(R.id.internet_error_msg)).getText().toString().startsWith("Could not retrieve data"));

    // The field is replaced so that later received() calls read the new server.
    server = LocalServer.start(port);
    error.findViewById(R.id.retry_button).performClick();
    waitFor(() -> a.storeLoaded);
    assertEquals(View.GONE, error.getVisibility());
    rows(a);
    String text = visibleText(a);
    assertTrue(text.contains("Urban Threads\nForum Mall, Koramangala"));
    // Store s1 shows a link to its other outlets.
    assertTrue(text.contains("See all 3 outlets"));
  }

  @Test
  public void backScrollsToTopFirstThenLeaves() throws Exception {
    onDevice();
    StoreDetailActivity a = openStore("s9");
    ListView list = (ListView) a.findViewById(R.id.store_detail_list);
    // The list is scrolled to row 3 and allowed to settle.
    list.setSelection(3);
    idleFor(100);
    assertEquals(3, list.getFirstVisiblePosition());
    // With the list scrolled down, back does not finish the screen.
    a.onBackPressed();
    assertFalse(a.isFinishing());
    // The action bar's back container finishes the screen even with the list scrolled.
    a.getActionBar().getCustomView().findViewById(R.id.activity_action_container).performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void leftWhileTheStoreLoadsItLoadsOnReturn() throws Exception {
    onDevice();
    Intent intent = Instorzapp.buildIntentForUri("instorz://app/store?id=s9", null, app(), "home");
    // loadingStore is the condition that marks the moment to leave, and the reload on return gives
    // two /store/page requests.
    StoreDetailActivity a = leftWhileLoadingAndBack(StoreDetailActivity.class, intent, s -> s.loadingStore);
    waitFor(() -> a.storeLoaded);
    assertEquals(2, server.received("/store/page").size());
  }

  @Test
  public void afterAFailedOffersPageARetriedStoreAsksForPageTwoAgain() throws Exception {
    onDevice();
    StoreDetailActivity a = openStore("s9");
    int port = java.net.URI.create(server.url()).getPort();
    // The server stops only after the page has loaded, so only the offers request fails and raises
    // the error view.
    server.stop();
    ListView list = rows(a);
    list.setSelection(list.getCount() - 1); // scrolled to the end: the offers page fails
    View error = a.findViewById(R.id.network_error_root);
    waitFor(() -> error.getVisibility() == View.VISIBLE);

    server = LocalServer.start(port);
    error.findViewById(R.id.retry_button).performClick();
    // Retry reloads the whole store. The failed page 2 was not counted, so the next scroll asks
    // for page 2 again.
    waitFor(() -> a.storeLoaded);
    // Rows are built again after the reload before scrolling to the end.
    rows(a).setSelection(list.getCount() - 1);
    waitFor(() -> !server.received("/store/offers").isEmpty());
    assertTrue(server.received("/store/offers").get(0).contains("\"pageNumber\":2,"));
  }
}
