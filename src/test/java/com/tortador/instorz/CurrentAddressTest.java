/*
 * Replaces the platform Geocoder with a shadow whose answer each test sets. It then opens the home
 * screen on its Nearby tab, so that the location lookup starts the geocoder intent service, and
 * runs that service by hand. With one address, the app shows a label built from it and saves it
 * with the fix's latitude; with no address, it shows a generic label and saves nothing.
 */
package com.tortador.instorz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;

import com.tortador.utils.InstorzGeocoderIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = CurrentAddressTest.DeviceGeocoder.class)
public class CurrentAddressTest extends AppTest {

  /** The platform geocoder of the device, answering with the address set here (none by default). */
  @Implements(Geocoder.class)
  public static class DeviceGeocoder {
    /**
     * Static so that the shadow instance the sandbox creates reads what the test added;
     * getFromLocation ignores its arguments and the result cap.
     */
    static List<Address> addresses = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      return addresses;
    }
  }

  @After
  public void noAddress() {
    // A fresh list after each test, because the static outlives the test and AppTest's reset does
    // not cover this class.
    DeviceGeocoder.addresses = new ArrayList<Address>();
  }

  @Test
  public void theAddressOfTheFixIsSavedAndShownInNearby() throws Exception {
    Address address = new Address(Locale.US);
    address.setAddressLine(0, "80 Feet Road");
    address.setAddressLine(1, "Koramangala, Bangalore, 560034");
    address.setAddressLine(2, "India");
    address.setLocality("Bangalore");
    DeviceGeocoder.addresses.add(address);

    HomeScreen home = openHomeAndGeocode();

    assertTrue(visibleText(home), visibleText(home).contains("560034, Bangalore"));
    SharedPreferences last = home.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE);
    assertEquals("560034, Bangalore", last.getString("lastsavedaddress", null));
    // The fix's latitude is saved as the string "12.9716", next to the address label.
    assertEquals("12.9716", last.getString("lastaddresslat", null));
  }

  @Test
  public void withoutAnAddressNearbyShowsCurrentLocation() throws Exception {
    HomeScreen home = openHomeAndGeocode();

    assertTrue(visibleText(home), visibleText(home).contains("Current location\n"));
    // Nothing is saved when the geocoder returns an empty list.
    assertEquals(null, home.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE).getString("lastsavedaddress", null));
  }

  /** Opens the home screen on the Nearby tab; its location lookup starts the geocoder service, which then runs. */
  private HomeScreen openHomeAndGeocode() throws Exception {
    Instorzapp app = onDevice();
    // Item 1 of the pager is the Nearby tab (the tabs are Discover, Nearby, Feed, Me).
    ActivityController<HomeScreen> c = Robolectric.buildActivity(HomeScreen.class, new Intent(app, HomeScreen.class)).setup();
    ((ViewPager) c.get().findViewById(R.id.homescreen_pager)).setCurrentItem(1);
    // A one-slot array lets the lambda keep the intent it finds, because locals captured by a
    // lambda must be effectively final.
    Intent[] started = new Intent[1];
    // Takes started-service intents off the queue until the geocoder's intent appears; any other
    // service intent seen along the way is dropped.
    waitFor(() -> {
      Intent next = shadowOf(app).getNextStartedService();
      if (next != null && next.getComponent().getClassName().equals(InstorzGeocoderIntentService.class.getName())) started[0] = next;
      return started[0] != null;
    });
    // The sandbox does not run started services, so the service is built here and its intent is
    // handled on the test thread.
    Robolectric.buildIntentService(InstorzGeocoderIntentService.class, started[0]).create().handleIntent();
    // Idling with zero time runs what the service posted back to the main looper, so the screen
    // shows the result.
    idleFor(0);
    return c.get();
  }
}
