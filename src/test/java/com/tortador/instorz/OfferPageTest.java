/*
 * Opens the offer page (OfferDetailActivity) the ways the app does: from a store page's offer row,
 * from a feed deep link and from a notification. Each test checks what the page shows and where
 * its taps lead. tapOfferOnStorePage produces an intent from a real tap, and open starts the
 * activity and waits until the page is loaded or the network error view shows, so every test
 * starts from a settled screen. Requests are checked through what the local server received, which
 * also shows which endpoint each entry path uses.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

public class OfferPageTest extends AppTest {

  /** The intent a store page's offer row sends (OfferOpenClickListener), taken from a real tap. */
  static Intent tapOfferOnStorePage(String storeId, int offerRow) throws Exception {
    // The same deep-link builder the app uses, with "home" passed as the source.
    Intent intent = Instorzapp.buildIntentForUri("instorz://app/store?id=" + storeId, null, app(), "home");
    StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    // The list can only be populated once the store has loaded.
    waitFor(() -> store.storeLoaded);
    ListView list = (ListView) store.findViewById(R.id.store_detail_list);
    shadowOf(list).populateItems();
    // Offer rows start at child 1 of the list, so offerRow 0 taps child 1.
    list.getChildAt(1 + offerRow).performClick();
    return shadowOf(store).getNextStartedActivity();
  }

  static OfferDetailActivity open(Intent intent) throws Exception {
    OfferDetailActivity a = Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();
    // Waiting on either outcome keeps the failed-load test from running to a timeout on a page
    // that never loads.
    waitFor(() -> OfferDetailActivity.getOfferPage(a) != null
        || a.findViewById(R.id.network_error_root).getVisibility() == View.VISIBLE);
    return a;
  }

  @Test
  public void offerPageShowsTheOfferAndOpensItsStoreAndAllOutlets() throws Exception {
    onDevice();
    OfferDetailActivity a = open(tapOfferOnStorePage("s1", 0));

    // The page request for the first offer row names o1 as its offerId.
    assertTrue(server.received("/offer/page").get(0).startsWith("{\"offerId\":\"o1\""));
    String text = visibleText(a);
    for (String shown : new String[] {"Flat 30% off on denims\nOn all jeans and denim jackets",
        "Get a flat 30% off on the full denim range. Not valid with other offers.\nValid till ",
        "Urban Threads\nKoramangala", "See all 3 outlets where this offer is available", "4.4 Kms"}) {
      assertTrue(shown, text.contains(shown));
    }
    // Offer o1 is exclusive and not expired, so its badge shows and the expiry overlay stays
    // hidden; o3 in the next test is the opposite case.
    assertEquals(View.VISIBLE, a.findViewById(R.id.exclusive).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.expireroot).getVisibility());

    a.findViewById(R.id.offer_store_hdr).performClick();
    Intent store = shadowOf(a).getNextStartedActivity();
    assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
    assertEquals("s1", store.getStringExtra("storeid"));
    // Opening the store from the offer page also passes savestore as true.
    assertTrue(store.getBooleanExtra("savestore", false));

    a.findViewById(R.id.allstorescontainer).performClick();
    Intent outlets = shadowOf(a).getNextStartedActivity();
    assertEquals(OfferStoresActivity.class.getName(), outlets.getComponent().getClassName());
    assertEquals("o1", outlets.getStringExtra("offerid"));
    assertEquals("Flat 30% off on denims", outlets.getStringExtra("offertitle"));
  }

  @Test
  public void anExpiredOfferShowsTheExpiryOverlayAndASingleOutletNoAllOutletsLink() throws Exception {
    onDevice();
    OfferDetailActivity a = open(Instorzapp.buildIntentForUri("instorz://app/offer?id=o3", null, app(), "feed"));
    assertEquals(View.VISIBLE, a.findViewById(R.id.expireroot).getVisibility());
    assertTrue(visibleText(a).contains("This offer has expired"));
    // An expired offer with a single outlet shows neither the all-outlets link nor the exclusive
    // badge.
    assertEquals(View.GONE, a.findViewById(R.id.allstorescontainer).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.exclusive).getVisibility());
  }

  @Test
  public void fromANotificationTheNearestOutletIsShownElseTheOutletList() throws Exception {
    onDevice();
    Intent fromNotification = Instorzapp.buildIntentForUri("instorz://app/offer?id=o1", null, app(), "notification:7");
    fromNotification.putExtra("offerfromnotf", true); // as GCMNotificationReceiver adds it
    OfferDetailActivity a = open(fromNotification);
    // From a notification the page is fetched through /offer/near with the device coordinates, and
    // /offer/page is never called.
    assertTrue(server.received("/offer/page").isEmpty());
    assertTrue(server.received("/offer/near").get(0).contains("\"latitude\":12.9716,\"longitude\":77.5946"));
    // The nearest outlet is shown here, which differs from the Koramangala outlet shown when the
    // offer is opened from the store page.
    assertTrue(visibleText(a).contains("Urban Threads\nMG Road"));

    // location turned off on the device and none known: the outlets of the offer open instead
    ShadowLocationManager locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    // The app's cached location is cleared too, so no source of a location is left.
    Instorzapp.lastKnownLocation = null;
    OfferDetailActivity b = Robolectric.buildActivity(OfferDetailActivity.class, fromNotification).setup().get();
    idleFor(3000);
    // Without a location the page finishes itself and opens the offer's outlet list, flagged as
    // coming from a notification.
    waitFor(() -> b.isFinishing());
    Intent next = shadowOf(b).getNextStartedActivity();
    assertEquals(OfferStoresActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("offerstorenotf", false));
    // Still only one /offer/near request: the second page never asked the server, as it had no
    // coordinates to send.
    assertEquals(1, server.received("/offer/near").size());
  }

  @Test
  public void aFailedLoadShowsTheErrorAndRetryLoadsTheOffer() throws Exception {
    onDevice();
    // The port is kept so the restarted server answers at the same address the app already uses.
    int port = java.net.URI.create(server.url()).getPort();
    server.stop();
    OfferDetailActivity a = open(Instorzapp.buildIntentForUri("instorz://app/offer?id=o4", null, app(), "feed"));
    View error = a.findViewById(R.id.network_error_root);
    assertEquals(View.VISIBLE, error.getVisibility());

    server = LocalServer.start(port);
    // Retry reloads the offer from the error view, which then hides.
    error.findViewById(R.id.retry_button).performClick();
    waitFor(() -> OfferDetailActivity.getOfferPage(a) != null);
    assertEquals(View.GONE, error.getVisibility());
    assertTrue(visibleText(a).contains("Free cookie with any coffee"));
  }

  @Test
  public void leftWhileTheOfferLoadsItLoadsOnReturn() throws Exception {
    onDevice();
    Intent intent = Instorzapp.buildIntentForUri("instorz://app/offer?id=o4", null, app(), "feed");
    OfferDetailActivity a = leftWhileLoadingAndBack(OfferDetailActivity.class, intent,
        o -> app().getRequestWrapper().requestPending("offerpagereq"));
    waitFor(() -> OfferDetailActivity.getOfferPage(a) != null);
    // Two page requests: the one cut off by leaving and the one sent on return.
    assertEquals(2, server.received("/offer/page").size());
    assertTrue(visibleText(a).contains("Free cookie with any coffee"));
  }
}
