/*
 * Opens the curated page and the curated store-offer list directly with the intents the app builds
 * for them, waits for their loads, and checks the request body, the rows shown and that the action
 * bar's back container finishes the activity. A third test stops the server so that both loads
 * fail, then restarts it on the same port and checks that each screen's retry button loads the
 * content and hides its error view.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CuratedPagesTest extends AppTest {

  /** The intent Instorzapp.openDeepLink sends for a curated widget. */
  static Intent curatedPage(String id) {
    return new Intent(app(), CuratedPageActivity.class).putExtra("curatedpageid", id).putExtra("startref", "homescreen");
  }

  /** The intent Instorzapp.openFeed sends for a category feed. */
  static Intent curatedFeed(String id) {
    return new Intent(app(), CuratedStoreOfferActivity.class).putExtra("curatedhybridid", id).putExtra("startref", "feed");
  }

  static void tapBack(Activity a) {
    // Taps the custom action-bar view's container rather than the system back key, so the screen's
    // own click handler is what gets tested.
    a.getActionBar().getCustomView().findViewById(R.id.activity_action_container).performClick();
  }

  static String rows(Activity a, int listId) {
    // Rows are created first, so visibleText sees the list content and not only the bars around
    // it.
    shadowOf((ListView) a.findViewById(listId)).populateItems();
    return visibleText(a);
  }

  @Test
  public void curatedPageShowsItsWidgetsAndBackCloses() throws Exception {
    onDevice();
    CuratedPageActivity page = Robolectric.buildActivity(CuratedPageActivity.class, curatedPage("summer-sale")).setup().get();
    waitFor(() -> page.merchandizedPage != null);
    assertTrue(server.received("/curated-pagev2").get(0).contains("\"pageId\":\"summer-sale\""));
    String text = rows(page, R.id.collection_list);
    assertTrue(text, text.contains("Summer sale") && text.contains("Flat 30% off on denims"));
    tapBack(page);
    assertTrue(page.isFinishing());
  }

  @Test
  public void curatedStoreOfferListShowsStoreRowsAndBackCloses() throws Exception {
    onDevice();
    CuratedStoreOfferActivity list = Robolectric.buildActivity(CuratedStoreOfferActivity.class, curatedFeed("fv-electronics")).setup().get();
    waitFor(() -> list.getOffers() != null);
    assertTrue(server.received("/user/feed/view").get(0).contains("\"feedId\":\"fv-electronics\""));
    String text = rows(list, R.id.search_curated_listview);
    // Only the stores of the requested feed are listed; a store from the other category in the
    // test data must be missing.
    assertTrue(text, text.contains("Gizmo World") && text.contains("20% off on headphones") && !text.contains("Urban Threads"));
    tapBack(list);
    assertTrue(list.isFinishing());
  }

  @Test
  public void bothCuratedScreensShowRetryWhenTheLoadFailsAndRetryLoads() throws Exception {
    onDevice();
    int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
    server.stop();
    CuratedPageActivity page = Robolectric.buildActivity(CuratedPageActivity.class, curatedPage("summer-sale")).setup().get();
    CuratedStoreOfferActivity list = Robolectric.buildActivity(CuratedStoreOfferActivity.class, curatedFeed("fv-electronics")).setup().get();
    // Both screens are built while the server is down, so both loads fail and both show their
    // error views.
    waitFor(() -> page.findViewById(R.id.network_error_root).getVisibility() == View.VISIBLE
        && list.errorRoot.getVisibility() == View.VISIBLE);

    server = LocalServer.start(port);
    page.findViewById(R.id.retry_button).performClick();
    list.findViewById(R.id.retry_button).performClick();
    // Both retries are tapped before the wait, so the two reloads run side by side.
    waitFor(() -> page.merchandizedPage != null && list.getOffers() != null);
    assertEquals(View.GONE, page.findViewById(R.id.network_error_root).getVisibility());
    assertEquals(View.GONE, list.errorRoot.getVisibility());
    assertTrue(rows(list, R.id.search_curated_listview).contains("Gizmo World"));
  }
}
