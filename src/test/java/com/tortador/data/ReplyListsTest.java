/*
 * Parses replies whose list fields are null and checks that each getter, or the update method a
 * screen calls first, hands back a usable list. The appends show that the lists can grow, not
 * merely that they are non-null.
 */
package com.tortador.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.Test;

/** Lists the screens iterate or append to are never null, even when a reply has null for them. */
public class ReplyListsTest {

  @Test
  public void nullListsInAReplyReadAsEmptyListsTheCallersCanAppendTo() {
    Gson gson = new Gson();

    SearchResponse search = gson.fromJson("{\"viewList\":null,\"numStores\":0}", SearchResponse.class);
    // Appending a next page to a parsed result must work even when the first page held null.
    search.getViewList().addAll(Collections.singletonList(new StoreOfferView("s1"))); // HomeSearchResult's next page
    assertEquals(1, search.getViewList().size());

    OfferStoreView outlets = gson.fromJson("{\"stores\":null}", OfferStoreView.class);
    outlets.getStores().add(new StoreOfferView("s2")); // OfferStoresActivity's next page
    assertEquals(1, outlets.getStores().size());

    assertTrue(gson.fromJson("{\"offers\":null}", SearchedOffersResponse.class).getOffers().isEmpty());
    assertTrue(gson.fromJson("{\"phoneNumbers\":null}", OfferPage.class).getPhoneNumbers().isEmpty());

    // CuratedPageActivity hands the public field to its adapter after setWidgetClickRefs
    MerchandizedPage page = gson.fromJson("{\"widgetGroups\":null}", MerchandizedPage.class);
    // setWidgetClickRefs must replace a null widgetGroups, because the activity reads the public
    // field directly afterwards.
    page.setWidgetClickRefs("curated");
    assertNotNull(page.widgetGroups);

    // ShoppingAreaActivity reads categoryList[0] and shoppingAreaStores right after updateCatgoryList
    ShoppingAreaPage area = gson.fromJson("{\"id\":\"sa1\",\"categories\":null,\"shoppingAreaStores\":null}",
        ShoppingAreaPage.class);
    area.updateCatgoryList();
    // With no categories the list is just the leading "All" entry; with two categories it is "All"
    // followed by them in their order.
    assertArrayEquals(new String[] {"All"}, area.categoryList);
    // updateCatgoryList also replaces a null shoppingAreaStores.
    assertNotNull(area.shoppingAreaStores);
    area = gson.fromJson("{\"id\":\"sa1\",\"categories\":[\"Apparel\",\"Food\"]}", ShoppingAreaPage.class);
    area.updateCatgoryList();
    assertArrayEquals(new String[] {"All", "Apparel", "Food"}, area.categoryList);
  }
}
