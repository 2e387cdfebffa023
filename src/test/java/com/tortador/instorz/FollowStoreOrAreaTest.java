/*
 * Opens store pages the way a store deep link does and taps the follow button in the list's header
 * row, then checks the favorite save and remove requests and the icon colour that shows the state.
 * It also follows the header's area link to the shopping-area page and follows the area from its
 * own header. The second test checks that a store followed earlier opens already followed, and
 * that a tap while offline sends nothing and keeps the state.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FollowStoreOrAreaTest extends AppTest {

  /** The header row of a store page opened with the intent the app builds for a store link. */
  private View storeHeader(String storeId) throws Exception {
    // buildIntentForUri turns the store link into the intent the app would start, with "home" as
    // its reference.
    Intent intent = Instorzapp.buildIntentForUri("instorz://app/store?id=" + storeId, null, app(), "home");
    StoreDetailActivity a = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    waitFor(() -> a.storeLoaded);
    ListView list = (ListView) a.findViewById(R.id.store_detail_list);
    shadowOf(list).populateItems();
    // Once the rows are populated, the header is the list's first child.
    return list.getChildAt(0);
  }

  private static int color(int id) {
    return app().getResources().getColor(id);
  }

  @Test
  public void followButtonsOfStoreAndAreaSendTheFavoriteAndFlipTheIcon() throws Exception {
    onDevice();
    View header = storeHeader("s6");
    TextView icon = (TextView) header.findViewById(R.id.store_follow_icon);
    // Not followed, the icon has the dark colour; following it turns it white.
    assertEquals(color(R.color.icon_black1), icon.getCurrentTextColor());

    header.findViewById(R.id.follow_root).performClick();
    waitFor(() -> !server.received("/favorite/save").isEmpty());
    // The request body starts with the entity id and then the entity type.
    assertTrue(server.received("/favorite/save").get(0).startsWith("{\"entityId\":\"s6\",\"entityType\":\"Store\""));
    assertEquals(color(R.color.white), icon.getCurrentTextColor());

    idleFor(1000); // the pulse ends
    header.findViewById(R.id.follow_root).performClick();
    waitFor(() -> !server.received("/favorite/remove").isEmpty());
    assertTrue(server.received("/favorite/remove").get(0).startsWith("{\"entityId\":\"s6\",\"entityType\":\"Store\""));
    assertEquals(color(R.color.icon_black1), icon.getCurrentTextColor());

    // the area link of the store header opens its shopping area (ShoppingAreaOpenClickListener)
    header.findViewById(R.id.store_address).performClick();
    // The address click starts the area screen from the store activity the header belongs to, so
    // the intent is taken from that activity.
    Intent areaIntent = shadowOf((android.app.Activity) header.getContext()).getNextStartedActivity();
    ShoppingAreaActivity area = Robolectric.buildActivity(ShoppingAreaActivity.class, areaIntent).setup().get();
    waitFor(() -> ShoppingAreaActivity.getShoppingAreaPage(area) != null);
    shadowOf((ListView) area.findViewById(R.id.shopping_area_detail_list)).populateItems();
    // The area header comes from an accessor, read after the area list has made its rows.
    View areaHeader = ShoppingAreaActivity.getHeaderView(area);
    areaHeader.findViewById(R.id.follow_root).performClick();
    waitFor(() -> server.received("/favorite/save").size() == 2);
    // The area is saved as entity sa2 with type ShoppingArea, through the same save request used
    // for stores.
    assertTrue(server.received("/favorite/save").get(1).startsWith("{\"entityId\":\"sa2\",\"entityType\":\"ShoppingArea\""));
    assertEquals(color(R.color.white), ((TextView) areaHeader.findViewById(R.id.store_follow_icon)).getCurrentTextColor());
  }

  @Test
  public void aFollowedStoreOpensFollowedAndOfflineTapsChangeNothing() throws Exception {
    onDevice();
    View header = storeHeader("s1");
    header.findViewById(R.id.follow_root).performClick();
    waitFor(() -> !server.received("/favorite/save").isEmpty());

    // A new store page: its followed state comes from the earlier save, not from the old header.
    header = storeHeader("s1");
    TextView icon = (TextView) header.findViewById(R.id.store_follow_icon);
    assertEquals(color(R.color.white), icon.getCurrentTextColor());

    // A null active network makes the device offline.
    shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    header.findViewById(R.id.follow_root).performClick();
    idleFor(1000);
    // While offline the tap sends no remove and leaves the icon white, even after the pulse time
    // has passed.
    assertTrue(server.received("/favorite/remove").isEmpty());
    assertEquals(color(R.color.white), icon.getCurrentTextColor());
  }
}
