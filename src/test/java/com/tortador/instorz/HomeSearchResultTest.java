/*
 * Drives the search results screen under Robolectric against the local test server. Each test
 * builds the screen from an Intent shaped like one a caller sends. It then waits until enough
 * /search requests are recorded and the screen has an answer and is no longer loading, and checks
 * the raw request body text and what the title, list and filter tags show. searchKeyIntent always
 * runs the home screen's data sync first, and start takes the activity through setup.
 * waitForSearches gates every check and counts all /search requests so far, so each later step in
 * a test passes a running total.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortador.backend.SearchRequest;
import com.tortador.data.OfferSnippet;
import com.tortador.viewutils.TwoWayView;

import java.util.Collections;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeSearchResultTest extends AppTest {

  /** The Intent the Discover search key sends (SearchKeyListener), after the app data sync. */
  static Intent searchKeyIntent(String text) throws Exception {
    // The sync has to finish before the search screen is built; the Intent only describes the
    // search and starts nothing itself.
    HomeScreenTest.homeIntentAfterSync();
    // startref is the fixed prefix joined with the search text, so "denims" gives
    // homescreen_searchkey_denims; searchloc is left empty.
    return new Intent(app(), HomeSearchResult.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        .putExtra("searchloc", "").putExtra("searchtxt", text).putExtra("startref", "homescreen_searchkey_" + text);
  }

  static HomeSearchResult start(Intent intent) {
    // setup() takes the activity through create, start, resume and visible, so the first search
    // can already be on its way when the test starts waiting.
    return Robolectric.buildActivity(HomeSearchResult.class, intent).setup().get();
  }

  void waitForSearches(HomeSearchResult s, int n) throws Exception {
    // n is a total over the whole test, so a second search waits for 2. The two flags are needed
    // because a recorded request alone does not mean the screen has handled the answer. The 100 ms
    // idle lets posted UI work, such as adapter updates, run before the assertions read the views.
    waitFor(() -> server.received("/search").size() >= n && HomeSearchResult.isResponseReceived(s) && !HomeSearchResult.isSearchLoading(s));
    idleFor(100);
  }

  static String title(HomeSearchResult s) {
    // Reads the custom action bar text, which the tests below expect to hold the query text, a
    // store count or "No Results".
    return ((TextView) s.getActionBar().getCustomView().findViewById(R.id.action_bar_text)).getText().toString();
  }

  static ListAdapter rows(HomeSearchResult s) {
    // The adapter's count includes a header and footer row besides the store rows, so 6 stores
    // give 8 rows.
    return ((ListView) s.findViewById(R.id.search_result_listview)).getAdapter();
  }

  @Test
  public void searchShowsStoreRowsWithOfferTilesAndPagesOnScroll() throws Exception {
    HomeSearchResult s = start(searchKeyIntent("Bangalore"));
    waitForSearches(s, 1);
    String sent = server.received("/search").get(0);
    // The body is checked as JSON text, so each key and value must appear exactly in this form;
    // the first request is always page 1.
    assertTrue(sent, sent.contains("\"text\":\"Bangalore\"") && sent.contains("\"pageNumber\":1") && sent.contains("\"latitude\":12.9716"));
    assertEquals("Bangalore", title(s));
    assertEquals(6, s.getOffers().size());
    assertEquals(8, rows(s).getCount()); // the header, 6 store rows, one footer
    String shown = visibleText(s);
    // The visible text is joined line by line, so this ties the store name to the address line
    // that follows it.
    assertTrue(shown, shown.contains("offers\nUrban Threads\nMG Road High Street, MG Road\n") && shown.contains("Flat 30% off on denims"));

    ListView list = (ListView) s.findViewById(R.id.search_result_listview);
    // Selecting the last row, the footer, scrolls the list to its end, which is what triggers the
    // next page; the idle lets that reaction run before waiting for request 2.
    list.setSelection(rows(s).getCount() - 1);
    idleFor(100);
    waitForSearches(s, 2);
    assertTrue(server.received("/search").get(1).contains("\"pageNumber\":2"));
    // Page 2 adds one store: offers go from 6 to 7 and rows from 8 to 9, still one header and one
    // footer.
    assertEquals(7, s.getOffers().size());
    assertEquals(9, rows(s).getCount());
  }

  @Test
  public void textOnlyOffersFiltersAndTagsEachRunANewSearch() throws Exception {
    HomeSearchResult s = start(searchKeyIntent("Bangalore"));
    waitForSearches(s, 1);
    TextView box = (TextView) s.findViewById(R.id.nearby_searchtext);
    // The box is touched, given text and then sent the search IME action, the same sequence as a
    // keyboard submit.
    HomeScreenTest.touch(box);
    box.setText("denims");
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitForSearches(s, 2);
    assertTrue(server.received("/search").get(1).contains("\"text\":\"denims\""));
    assertEquals("denims", title(s));
    // The new text replaces the old query: the title follows it and the results drop from 6 to 3.
    assertEquals(3, s.getOffers().size());

    s.findViewById(R.id.onlyoffercontainer).performClick();
    waitForSearches(s, 3);
    // Tapping the only-offers toggle searches again with onlyOffers flipped to false.
    assertTrue(server.received("/search").get(2).contains("\"onlyOffers\":false"));

    s.findViewById(R.id.filtericonroot).performClick();
    idleFor(1000);
    assertTrue(s.getFilterPanel().shown);
    ListView groups = (ListView) s.findViewById(R.id.filter_listview);
    // Forcing a tall layout makes the ListView create its child rows; without it getChildAt would
    // find nothing to read.
    HomeScreenTest.layoutTall(groups);
    assertEquals("Locality", ((TextView) groups.getChildAt(0).findViewById(R.id.filter_type)).getText().toString());
    assertEquals("Category", ((TextView) groups.getChildAt(1).findViewById(R.id.filter_type)).getText().toString());
    ViewGroup localities = (ViewGroup) groups.getChildAt(0).findViewById(R.id.filter_grid);
    ViewGroup categories = (ViewGroup) groups.getChildAt(1).findViewById(R.id.filter_grid);
    assertEquals("Koramangala", ((TextView) localities.getChildAt(1).findViewById(R.id.filter_id)).getText().toString());
    assertEquals("Apparel", ((TextView) categories.getChildAt(0).findViewById(R.id.filter_id)).getText().toString());
    // A locality is picked and reset straight away; reset must leave no option selected, even one
    // chosen moments before.
    localities.getChildAt(0).performClick();
    s.findViewById(R.id.filter_apply_reset).performClick();
    HomeScreenTest.layoutTall(groups);
    assertTrue(s.getFilterPanel().selectedOptions.isEmpty());
    localities.getChildAt(1).performClick();
    categories.getChildAt(0).performClick();
    // Applying sends request 4 with locality before category, closes the panel and adds one tag
    // per chosen option.
    s.findViewById(R.id.apply_filter).performClick();
    waitForSearches(s, 4);
    idleFor(1000);
    assertTrue(server.received("/search").get(3).contains("\"filters\":{\"LOCALITY\":[\"Koramangala\"],\"CATEGORY\":[\"Apparel\"]}"));
    assertEquals(View.GONE, s.findViewById(R.id.search_filter).getVisibility());
    assertEquals(1, s.getOffers().size());
    ViewGroup tags = (ViewGroup) s.findViewById(R.id.filtertaglist);
    assertEquals(2, tags.getChildCount());

    // Clicking a tag drops that filter and searches with the rest, so tags go from 2 to 1 and
    // results from 1 back to 3.
    tags.getChildAt(0).performClick(); // Koramangala
    waitForSearches(s, 5);
    assertTrue(server.received("/search").get(4).contains("\"filters\":{\"CATEGORY\":[\"Apparel\"]}"));
    assertEquals(1, tags.getChildCount());
    assertEquals("Apparel", ((TextView) tags.getChildAt(0).findViewById(R.id.tagtitle)).getText().toString());
    assertEquals(3, s.getOffers().size());
  }

  @Test
  public void aStoreRowOfATextSearchPagesOnlyItsMatchingOffers() throws Exception {
    Intent intent = searchKeyIntent("charger");
    // The position is set after searchKeyIntent, whose sync runs first, and before start, so the
    // first search uses it.
    deviceAt(12.3106, 76.6527); // Mysore
    HomeSearchResult s = start(intent);
    waitForSearches(s, 1);
    // Gadget Hub's row shows 3 of its 4 chargers; at the row's end it asks for the next page of the same search
    TwoWayView tiles = (TwoWayView) ((ListView) s.findViewById(R.id.search_result_listview)).getChildAt(1).findViewById(R.id.mTwoWayView);
    // More than 4 items in the tile adapter means the second offer page has been merged into the
    // row. Only the tiles from index 1 onward are offers.
    waitFor(() -> !server.received("/searched/offers").isEmpty() && tiles.getAdapter().getCount() > 4);
    idleFor(100);
    String sent = server.received("/searched/offers").get(0);
    // The row's follow-up request repeats the search text and asks for offer page 2, so it pages
    // only the matching offers.
    assertTrue(sent, sent.contains("\"text\":\"charger\"") && sent.contains("\"offerPageNumber\":2"));
    StringBuilder shown = new StringBuilder();
    // The loop stops at the first item whose view type is not 1, so the four charger titles must
    // be contiguous and in this order.
    for (int i = 1; i < tiles.getAdapter().getCount() && tiles.getAdapter().getItemViewType(i) == 1; i++) {
      shown.append(((OfferSnippet) tiles.getAdapter().getItem(i)).getOfferTitle()).append('\n');
    }
    assertEquals("Fast charger A at Rs 499\nCar charger B Rs 299\nWireless charger C Rs 999\nCharger cable D Rs 149\n", shown.toString());
  }

  @Test
  public void aTextSearchRowsOtherOutletsAreSearchedWithTheSameText() throws Exception {
    HomeSearchResult s = start(searchKeyIntent("denims"));
    waitForSearches(s, 1);
    ((ListView) s.findViewById(R.id.search_result_listview)).getChildAt(1).findViewById(R.id.other_stores).performClick();
    // Robolectric only records the started Intent, so the outlet screen is built by hand from it.
    Intent outlets = shadowOf(s).getNextStartedActivity();
    Robolectric.buildActivity(OtherStoreActivity.class, outlets).setup();
    waitFor(() -> server.received("/search").size() == 2);
    String sent = server.received("/search").get(1);
    // The outlet search keeps the text and adds a STORE_NAME filter naming the row's store.
    assertTrue(sent, sent.contains("\"text\":\"denims\"") && sent.contains("\"STORE_NAME\":[\"Urban Threads\"]"));
  }

  @Test
  public void aSuggestionsFiltersAndAWidgetsQueryAreSearchedAndShownAsTags() throws Exception {
    // as SearchFragment.openFilteredSearch sends a store suggestion picked with a locality
    HomeScreenTest.homeIntentAfterSync();
    // Built the way a picked suggestion arrives: the flag, the suggestion text and its type, plus
    // a locality in searchloc.
    Intent filtered = new Intent(app(), HomeSearchResult.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    filtered.putExtra("isfiltersearch", true).putExtra("filtersearchtext", "Urban Threads").putExtra("filtersearchtype", "STORE_NAME")
        .putExtra("startref", "homescreen_searchsug_STORE_NAME_Urban Threads").putExtra("searchloc", "Indiranagar");
    HomeSearchResult s = start(filtered);
    waitForSearches(s, 1);
    String sent = server.received("/search").get(0);
    // Both the suggestion and the searchloc locality become filters in the first request, and each
    // shows as its own tag.
    assertTrue(sent, sent.contains("\"STORE_NAME\":[\"Urban Threads\"]") && sent.contains("\"LOCALITY\":[\"Indiranagar\"]"));
    assertEquals(1, s.getOffers().size());
    assertEquals(2, ((ViewGroup) s.findViewById(R.id.filtertaglist)).getChildCount());

    // as Instorzapp.navigateTo sends a grid cell's query
    SearchRequest query = new SearchRequest();
    query.setText("");
    // A curated query with empty text and one category filter, passed to the screen as Gson JSON.
    query.setFilters(Collections.singletonMap("CATEGORY", Collections.singletonList("Electronics")));
    Intent curated = new Intent(app(), HomeSearchResult.class).putExtra("curatedsearchdata", new Gson().toJson(query))
        .putExtra("iscuratedsearch", true).putExtra("startref", "homescreen_g3_0");
    HomeSearchResult c = start(curated);
    // The count is 2 because the requests recorded for the first activity still count.
    waitForSearches(c, 2);
    sent = server.received("/search").get(1);
    // The radius is not set in the query, so the screen adds it before sending.
    assertTrue(sent, sent.contains("\"radiusInKm\":100.0") && sent.contains("\"filters\":{\"CATEGORY\":[\"Electronics\"]}"));
    // With no search text, the title shows a store count instead.
    assertEquals("1 store", title(c));
    assertEquals("Electronics", ((TextView) ((ViewGroup) c.findViewById(R.id.filtertaglist)).getChildAt(0).findViewById(R.id.tagtitle)).getText().toString());
  }

  @Test
  public void aFailedSearchShowsOneRetryFooterRetryLoadsAndNoMatchShowsNoResults() throws Exception {
    Intent intent = searchKeyIntent("Bangalore");
    int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
    // The server is stopped before the screen starts, so the first search fails.
    server.stop();
    HomeSearchResult s = start(intent);
    // After a failure there is no response to wait for, so the wait needs the request to exist,
    // the error to show and loading to end.
    waitFor(() -> HomeSearchResult.getSearchRequest(s) != null && s.isErrorShown() && !HomeSearchResult.isSearchLoading(s));
    idleFor(100);
    assertEquals("No Results", title(s));
    assertEquals(2, rows(s).getCount()); // the header and a single footer
    // View type 2 is the footer, which here is the only row after the header.
    assertEquals(2, rows(s).getItemViewType(1));
    View retry = rows(s).getView(1, null, null);
    assertEquals(View.VISIBLE, retry.getVisibility());
    assertTrue(((TextView) retry.findViewById(R.id.internet_error_msg)).getText().length() > 0);

    // The server comes back on the old port, so the retry reaches it without changing the app's
    // server URL.
    server = LocalServer.start(port);
    retry.findViewById(R.id.retry_button).performClick();
    waitForSearches(s, 1);
    assertEquals(6, s.getOffers().size());
    // The footer view taken before the retry is hidden once the results arrive.
    assertEquals(View.GONE, retry.getVisibility());

    TextView box = (TextView) s.findViewById(R.id.nearby_searchtext);
    // A text with no matches ends with the "No Results" title, the error message and only the
    // header and footer rows.
    box.setText("kebab");
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitForSearches(s, 2);
    assertEquals("No Results", title(s));
    assertEquals(View.VISIBLE, s.findViewById(R.id.errormsg).getVisibility());
    assertEquals(2, rows(s).getCount());
  }
}
