/*
 * Builds five requests the way their screens build them, sends them through the app's
 * RequestWrapper to the test server, then reads each recorded body back as JSON and checks its
 * keys. Each call gets a CancelableCallback with a null first argument and the screen's tag, and
 * the replies are never examined. The body helper waits until a path has been hit and requires
 * exactly one body there. So all sends come first, and each request uses its own path.
 */
package com.tortador.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;

import java.util.List;

import org.junit.Test;

/** The request bodies the app sends through RequestWrapper carry the keys the server reads. */
public class RequestBodyTest extends AppTest {

  @Test
  public void requestsBuiltLikeTheirCallersSendTheServersKeys() throws Exception {
    Instorzapp app = onDevice();
    RequestWrapper wrapper = app.getRequestWrapper();

    // HomeScreen.requestMerchandized
    GateWayRequest gateway = new GateWayRequest();
    gateway.setUserId("user7");
    // version is a public field set directly, unlike the setters around it. It must still reach
    // the body, where it is read back as the string "2.5".
    gateway.version = "2.5";
    gateway.setLatitude(12.9716);
    gateway.setLongitude(77.5946);
    wrapper.getMerchandizedPage(gateway, "merchandizedreq", new CancelableCallback<>(null, "merchandizedreq"));

    // FavoriteClickListener (a subclass whose BaseRequest fields are assigned directly)
    UserFavoriteDataInput favorite = new UserFavoriteDataInput();
    favorite.setRef("q_1_0_0_0");
    // The sent body must carry this directly assigned userId under the same key that the setters
    // produce elsewhere.
    favorite.userId = "user7";
    favorite.setEntityType("Offer");
    favorite.setEntityId("o1");
    wrapper.saveOffer(favorite, new CancelableCallback<>(null, "saveoffer"));

    // ShoppingAreaActivity.getShoppingAreaPageRequest (two levels below BaseRequest)
    ShoppingAreaPageRequest area = new ShoppingAreaPageRequest();
    area.setLatitude(12.9716);
    area.setLongitude(77.5946);
    area.setShoppingAreaId("sa1");
    area.setUserId("user7");
    area.setPageNumber(1);
    area.setPageSize(6);
    area.setOfferPageSize(3);
    area.onlyOffers = false;
    area.ref = "home";
    area.sortBy = "DICTIONARY";
    wrapper.getShopAreaPage(area, null, "shoppingareapage", new CancelableCallback<>(null, "shoppingareapage"));

    // SavedOfferActivity.buildRequest (paging declared in the subclass, as in SearchRequest)
    FavoritedEntitiesReq saved = new FavoritedEntitiesReq();
    saved.setUserId("user7");
    saved.setPageSize(7);
    saved.setPageNumber(1);
    saved.setOfferPageNumber(1);
    saved.setOfferPageSize(3);
    saved.setEntityType("Offer");
    saved.setRef("savedoffer");
    // incPageNumber moves pageNumber from 1 to 2, which is why the saved-offers body below is
    // expected to carry 2.
    saved.incPageNumber();
    wrapper.getSavedOffers(saved, "savedoffers", new CancelableCallback<>(null, "savedoffers"));

    // SearchRequest keeps its own paging fields beside BaseRequest's
    SearchRequest search = new SearchRequest();
    search.setUserId("user7");
    search.setText("denim");
    search.setPageNumber(1);
    search.setPageSize(6);
    search.setRef("searchbar");
    wrapper.getSearchResults(search, "searchReq", new CancelableCallback<>(null, "searchReq"));

    JsonObject sentGateway = body("/gatewayv2");
    assertEquals("2.5", sentGateway.get("version").getAsString());
    assertEquals("user7", sentGateway.get("userId").getAsString());
    assertEquals(12.9716, sentGateway.get("latitude").getAsDouble(), 1e-9);
    assertEquals(77.5946, sentGateway.get("longitude").getAsDouble(), 1e-9);

    JsonObject sentFavorite = body("/favorite/save");
    assertEquals("Offer", sentFavorite.get("entityType").getAsString());
    assertEquals("o1", sentFavorite.get("entityId").getAsString());
    assertEquals("user7", sentFavorite.get("userId").getAsString());
    assertEquals("q_1_0_0_0", sentFavorite.get("ref").getAsString());

    JsonObject sentArea = body("/shoppingArea");
    assertEquals("sa1", sentArea.get("shoppingAreaId").getAsString());
    assertEquals(1, sentArea.get("pageNumber").getAsInt());
    assertEquals(6, sentArea.get("pageSize").getAsInt());
    assertEquals(3, sentArea.get("offerPageSize").getAsInt());
    assertFalse(sentArea.get("onlyOffers").getAsBoolean());
    assertEquals("DICTIONARY", sentArea.get("sortBy").getAsString());
    assertEquals("home", sentArea.get("ref").getAsString());
    assertEquals("user7", sentArea.get("userId").getAsString());

    JsonObject sentSaved = body("/favorited/entities");
    assertEquals("Offer", sentSaved.get("entityType").getAsString());
    assertEquals(2, sentSaved.get("pageNumber").getAsInt());
    assertEquals(7, sentSaved.get("pageSize").getAsInt());
    assertEquals(1, sentSaved.get("offerPageNumber").getAsInt());
    assertEquals(3, sentSaved.get("offerPageSize").getAsInt());
    assertEquals("savedoffer", sentSaved.get("ref").getAsString());

    // Only text, pageSize, userId and ref are checked for search; the page number held in
    // SearchRequest's own field is not asserted.
    JsonObject sentSearch = body("/search");
    assertEquals("denim", sentSearch.get("text").getAsString());
    assertEquals(6, sentSearch.get("pageSize").getAsInt());
    assertEquals("user7", sentSearch.get("userId").getAsString());
    assertEquals("searchbar", sentSearch.get("ref").getAsString());
  }

  /**
   * Blocks in waitFor until the server has recorded at least one body on path, then returns that
   * single body parsed as a JSON object.
   */
  private JsonObject body(String path) throws Exception {
    waitFor(() -> !server.received(path).isEmpty());
    List<String> bodies = server.received(path);
    // Exactly one body per path is allowed, so any repeated request on the same path during the
    // test fails here.
    assertEquals(1, bodies.size());
    return new JsonParser().parse(bodies.get(0)).getAsJsonObject();
  }
}
