/*
 * Opens ShoppingAreaActivity and ShopAreaStoresActivity in a located app and checks the rendered
 * rows together with the JSON bodies posted to the local server. An area opened by id asks
 * /shoppingArea with onlyOffers true and CREATION_TIME sort. An area opened by name asks
 * /shoppingArea/<name> instead. Changing the offers-only toggle or the header's category reloads
 * from page 1 through /shoppingArea/category/stores with DICTIONARY sort, and the chosen category
 * is appended to ref. A non-empty getStoreOffers is the signal that a load has ended, and shown
 * turns the list rows into text.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.StoreRowsTest;

/** The shopping-area page (by id or by name), its category chooser, offers-only toggle, call and directions. */
public class ShoppingAreaPageTest extends AppTest {

  /** As ShoppingAreaOpenClickListener opens it from a store page. */
  static ShoppingAreaActivity openArea(Instorzapp app, String id) throws Exception {
    // The startref extra comes back as the ref field that closes the request body.
    Intent i = new Intent(app, ShoppingAreaActivity.class);
    i.putExtra("shopareaId", id);
    i.putExtra("startref", "storepage");
    ShoppingAreaActivity a = Robolectric.buildActivity(ShoppingAreaActivity.class, i).setup().get();
    // setup returns before the area request completes, so the helper waits for the store offers.
    waitFor(() -> !ShoppingAreaActivity.getStoreOffers(a).isEmpty());
    return a;
  }

  @Test
  public void anAreaShowsItsHeaderStoresAndDetails() throws Exception {
    ShoppingAreaActivity a = openArea(located(), "sa1");
    String text = shown(a, ShoppingAreaActivity.getDetailList(a));

    // The expected order is the header, then the category selector showing All, then the store
    // rows, then a footer with the phone, the address and the distance.
    assertInOrder(text, "Forum Mall\nKoramangala, Bangalore\nMall\n5\nOffers\n", "All\n",
        "Sole Street\nForum Mall, Koramangala\n♡\nSneakers from Rs 999", "Bean There Cafe\nForum Mall, Koramangala",
        "Urban Threads\nForum Mall, Koramangala", "08022067676\n21 Hosur Road, Koramangala, Bangalore 560029\n4.4 km\n");
    List<String> asked = server.received("/shoppingArea");
    assertEquals(1, asked.size());
    // Only the prefix and the suffix of the body are checked. The first request fixes page 1,
    // pageSize 6 and offerPageSize 3.
    assertTrue(asked.get(0), asked.get(0).startsWith("{\"shoppingAreaId\":\"sa1\",\"onlyOffers\":true,\"sortBy\":\"CREATION_TIME\","
        + "\"pageNumber\":1,\"pageSize\":6,\"offerPageSize\":3"));
    assertTrue(asked.get(0), asked.get(0).endsWith("\"ref\":\"storepage\"}"));
  }

  @Test
  public void anAreaChosenFromTheSuggestionsIsAskedForByName() throws Exception {
    Instorzapp app = located();
    // as SuggestionClickListener opens it
    Intent i = new Intent(app, ShoppingAreaActivity.class);
    // Without a shopareaId the name goes into the request path, and the plain /shoppingArea
    // endpoint is never called.
    i.putExtra("shopareaname", "MG Road High Street");
    i.putExtra("startref", "homescreen_searchsug_shoparea");
    ShoppingAreaActivity a = Robolectric.buildActivity(ShoppingAreaActivity.class, i).setup().get();
    waitFor(() -> !ShoppingAreaActivity.getStoreOffers(a).isEmpty());

    assertInOrder(shown(a, ShoppingAreaActivity.getDetailList(a)), "MG Road High Street\nMG Road, Bangalore\nHigh Street\n",
        "Gizmo World", "Urban Threads\nMG Road High Street, MG Road");
    assertEquals(1, server.received("/shoppingArea/MG Road High Street").size());
    assertTrue(server.received("/shoppingArea").isEmpty());
  }

  @Test
  public void theOffersOnlyToggleAndACategoryEachReloadTheStoresFromPageOne() throws Exception {
    ShoppingAreaActivity a = openArea(located(), "sa1");
    ListView list = ShoppingAreaActivity.getDetailList(a);
    // The list is rendered once so that the header row exists before its views are clicked.
    shown(a, list);
    View header = ShoppingAreaActivity.getHeaderView(a);

    // Turning offers-only off reloads with onlyOffers false, an empty category and DICTIONARY
    // sort, so Bean There Cafe moves to the front.
    header.findViewById(R.id.onlyoffercontainer).performClick();
    waitFor(() -> server.received("/shoppingArea/category/stores").size() == 1 && !ShoppingAreaActivity.getStoreOffers(a).isEmpty());
    assertInOrder(shown(a, list), "Bean There Cafe", "Sole Street", "Urban Threads", "08022067676");
    assertTrue(server.received("/shoppingArea/category/stores").get(0).startsWith(
        "{\"shoppingAreaId\":\"sa1\",\"category\":\"\",\"onlyOffers\":false,\"sortBy\":\"DICTIONARY\",\"pageNumber\":1,"));

    header.findViewById(R.id.selectcategory).performClick();
    View chooser = a.findViewById(R.id.categorychooser);
    assertEquals(View.VISIBLE, chooser.getVisibility());
    ListView categories = (ListView) a.findViewById(R.id.categorylist);
    shadowOf(categories).populateItems();
    // Gathers the label of each chooser row in order. The first label is All, followed by the
    // area's categories.
    StringBuilder names = new StringBuilder();
    for (int k = 0; k < categories.getChildCount(); k++) {
      names.append(((TextView) categories.getChildAt(k).findViewById(R.id.category)).getText()).append(' ');
    }
    assertEquals("All Apparel Fashion Food Cafe Footwear ", names.toString());
    // Child 3 is Food in "All Apparel Fashion Food ...".
    categories.getChildAt(3).performClick();
    // Picking a category closes the chooser and reloads page 1. The onlyOffers false set by the
    // earlier toggle is kept.
    assertEquals(View.GONE, chooser.getVisibility());
    waitFor(() -> server.received("/shoppingArea/category/stores").size() == 2 && !ShoppingAreaActivity.getStoreOffers(a).isEmpty());
    String text = shown(a, list);
    assertInOrder(text, "Food\n▼", "Bean There Cafe\nForum Mall, Koramangala", "08022067676");
    assertFalse(text, text.contains("Sole Street"));
    String asked = server.received("/shoppingArea/category/stores").get(1);
    assertTrue(asked, asked.startsWith("{\"shoppingAreaId\":\"sa1\",\"category\":\"Food\",\"onlyOffers\":false,\"sortBy\":\"DICTIONARY\",\"pageNumber\":1,"));
    // ref becomes the original startref plus "|shoparea_" plus the category in lower case, so
    // storepage with Food gives "storepage|shoparea_food".
    assertTrue(asked, asked.endsWith("\"ref\":\"storepage|shoparea_food\"}"));
  }

  @Test
  public void callOffersTheAreaNumbersAndDirectionsOpenTheMap() throws Exception {
    Instorzapp app = located();
    // A dialer that handles ACTION_DIAL with tel: data is registered, and installMaps adds the
    // maps app, so both intents can resolve.
    IntentFilter tel = new IntentFilter(Intent.ACTION_DIAL);
    tel.addDataScheme("tel");
    install("com.android.dialer", tel);
    StoreRowsTest.installMaps();
    ShoppingAreaActivity a = openArea(app, "sa1");
    shown(a, ShoppingAreaActivity.getDetailList(a));
    View header = ShoppingAreaActivity.getHeaderView(a);

    header.findViewById(R.id.store_call_button).performClick();
    AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
    // The area has one number, so the chooser lists it alone, and the positive button dials it.
    assertEquals(1, chooser.getListView().getCount());
    assertEquals("08022067676", chooser.getListView().getItemAtPosition(0).toString());
    chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets the dial start, which is posted after the click, run.
    idleFor(10);
    Intent dial = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:08022067676", dial.getDataString());

    header.findViewById(R.id.store_direction_root).performClick();
    idleFor(300); // the button's grow animation ends
    Intent map = shadowOf(a).getNextStartedActivity();
    // The geo URI carries two coordinate pairs, and the second pair is labelled with the area
    // name. The intent is aimed at the maps package.
    assertEquals("geo:12.9716,77.5946?q=12.9346,77.6113(Forum Mall)", map.getDataString());
    assertEquals("com.google.android.apps.maps", map.getPackage());
    // The direction tap is also reported to /user/bi as a shopping-area event, posted in the
    // background.
    waitFor(() -> !server.received("/user/bi").isEmpty());
    assertTrue(server.received("/user/bi").get(0).startsWith("{\"eventName\":\"direction\",\"entityId\":\"sa1\",\"entityType\":\"shopping-area\""));
  }

  @Test
  public void areaStoresStartedWithTheirExtrasListOneCategory() throws Exception {
    Instorzapp app = located();
    // The header shows the name, locality and category passed in as extras.
    Intent i = new Intent(app, ShopAreaStoresActivity.class);
    i.putExtra("category", "Fashion");
    i.putExtra("shopareaId", "sa1");
    i.putExtra("shopareaname", "Forum Mall");
    i.putExtra("shoparealocality", "Koramangala");
    i.putExtra("shopareaimage", "areas/sa1.png");
    ShopAreaStoresActivity a = Robolectric.buildActivity(ShopAreaStoresActivity.class, i).setup().get();
    ListView list = (ListView) a.findViewById(R.id.shoparea_stores);
    waitFor(() -> list.getAdapter().getCount() > 2);
    String text = shown(a, list);

    assertInOrder(text, "Forum Mall\nKoramangala\nFashion\n", "Urban Threads\nForum Mall, Koramangala", "Sole Street");
    // Only Fashion stores are listed, and the cafe is absent.
    assertFalse(text, text.contains("Bean There"));
    assertTrue(server.received("/shoppingArea/category/stores").get(0).contains("\"shoppingAreaId\":\"sa1\",\"category\":\"Fashion\""));
  }

  @Test
  public void leftWhileTheAreaLoadsItLoadsOnReturn() throws Exception {
    Intent i = new Intent(located(), ShoppingAreaActivity.class);
    i.putExtra("shopareaId", "sa1");
    i.putExtra("startref", "storepage");
    // leftWhileLoadingAndBack leaves the activity while isPageLoading holds and then comes back.
    // The interrupted load is sent again, which gives two /shoppingArea requests.
    ShoppingAreaActivity a = leftWhileLoadingAndBack(ShoppingAreaActivity.class, i, ShoppingAreaActivity::isPageLoading);
    waitFor(() -> !ShoppingAreaActivity.getStoreOffers(a).isEmpty());
    assertEquals(2, server.received("/shoppingArea").size());
  }
}
