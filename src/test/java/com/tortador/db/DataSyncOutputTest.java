/*
 * Fetches app data through the app's RequestWrapper, writes it in one ORMLite transaction with
 * InstorzDBTransaction, and reads it back through the static readers that the search screens call.
 * A second, hand-written sync then checks updates by id, deletion flags and the rise in the market
 * version. The helper taken at the start is held for the whole test, as the screens hold it while
 * the readers run.
 */
package com.tortador.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.tortador.backend.DataSyncRequest;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The app data sync written to the tables the search screens read. */
public class DataSyncOutputTest extends AppTest {

  @Test
  public void syncFillsTheTablesAndBumpsTheVersionAndTheReadersGetThemBack() throws Exception {
    Instorzapp app = onDevice();
    DatabaseHelper helper = app.dbManager.getDatabaseHelper(app); // as LoadingScreen.onStart holds it

    // DataSyncTask's request, sent through the real wrapper to the server stand-in
    DataSyncRequest request = new DataSyncRequest();
    request.setUserId("user7");
    // The request carries the stored market version; after the write below it must read 3.
    request.setVersionOnApp(MarketVersion.getMarketVersion());
    DataSyncOutput output = app.getRequestWrapper().getAppData(request, null, null);

    // LoadDataRunnable's write
    TransactionManager.callInTransaction(helper.getConnectionSource(), new InstorzDBTransaction(output));

    assertEquals(3L, MarketVersion.getMarketVersion());

    Map<String, String> displays = new HashMap<String, String>();
    // getFilterMap fills displays with each filter type's display text, in addition to returning
    // the texts grouped by type.
    Map<String, List<String>> filters = FilterAppData.getFilterMap(displays);
    assertEquals("[Apparel, Books, Electronics, Food, Footwear]", filters.get("CATEGORY").toString());
    assertEquals("[Indiranagar, Koramangala, MG Road]", filters.get("LOCALITY").toString());
    assertEquals("Category", displays.get("CATEGORY"));

    // A null type searches every type, while an empty text with LOCALITY returns all three
    // locality suggestions.
    assertEquals("[Gizmo World]", texts(SearchAutoCompleteAppData.getSuggestions("Gi", null)).toString());
    assertEquals("[Indiranagar, Koramangala, MG Road]",
        texts(SearchAutoCompleteAppData.getSuggestions("", "LOCALITY")).toString());

    List<SearchAutoCompleteAppData> defaults = DefaultSearchSuggestionAppData.getDefaultSuggestions();
    assertEquals("[Indiranagar, Koramangala, MG Road]", texts(defaults).toString());
    assertTrue(defaults.get(0).isDefaultFilter);

    Dao<LocationAutoCompleteAppData, String> locations = helper.getDao(LocationAutoCompleteAppData.class);
    // Raw SQL reads the stored suggestion column directly, ordered by display_order.
    assertEquals("[[Indiranagar], [Koramangala], [MG Road]]", rows(locations.queryRaw(
        "select suggestion from locationsuggestions order by display_order").getResults()));

    // a later sync updates rows by id; a row it marks deleted drops out of the readers
    DataSyncOutput next = new Gson().fromJson("{\"version\":4,"
        + "\"filterList\":[{\"id\":\"f-cat-2\",\"text\":\"Books\",\"type\":\"CATEGORY\",\"typeDisplay\":\"Category\",\"deleted\":true}],"
        + "\"searchAutoCompleteList\":[{\"id\":\"sg3\",\"text\":\"Gizmo Planet\",\"type\":\"STORE_NAME\",\"typeDisplay\":\"Store\",\"displayOrder\":3,\"deleted\":false}]}",
        DataSyncOutput.class);
    TransactionManager.callInTransaction(helper.getConnectionSource(), new InstorzDBTransaction(next));

    assertEquals(4L, MarketVersion.getMarketVersion());
    // Passing null for displays is allowed when only the map is wanted.
    assertEquals("[Apparel, Electronics, Food, Footwear]", FilterAppData.getFilterMap(null).get("CATEGORY").toString());
    assertEquals("[Gizmo Planet]", texts(SearchAutoCompleteAppData.getSuggestions("Gi", null)).toString());
    assertEquals(3, DefaultSearchSuggestionAppData.getDefaultSuggestions().size()); // no list: table untouched
  }

  private static List<String> texts(List<SearchAutoCompleteAppData> suggestions) {
    List<String> texts = new ArrayList<String>();
    for (SearchAutoCompleteAppData s : suggestions) texts.add(s.getSuggestion());
    return texts;
  }

  private static String rows(List<String[]> rows) {
    List<String> out = new ArrayList<String>();
    for (String[] r : rows) out.add(Arrays.toString(r));
    return out.toString();
  }
}
