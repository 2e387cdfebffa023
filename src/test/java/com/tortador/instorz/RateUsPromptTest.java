package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateUsPromptTest extends AppTest {

  static SharedPreferences prefs() {
    return app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
  }

  /** One launch of the home screen until its Discover page has loaded; the rate dialog it showed, or null. */
  static AlertDialog launchHome(int counterBefore) throws Exception {
    // commit() writes synchronously, so HomeScreen reads this counter value when it launches.
    prefs().edit().putInt("sess2nxt_rateus", counterBefore).commit();
    // Resetting stops a dialog left over from an earlier launch in the same test from being
    // returned.
    ShadowAlertDialog.reset();
    // Clearing merchandizedPage means the wait below ends only when this launch's Discover page
    // has loaded.
    app().merchandizedPage = null;
    Robolectric.buildActivity(HomeScreen.class).setup();
    waitFor(() -> app().merchandizedPage != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // A dialog that was created but is no longer showing counts as no prompt.
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  static void tap(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // The main looper is idled so that work posted by the click, such as dismissing the dialog or
    // starting the market activity, has run before the assertions.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  @Test
  public void whenTheSessionCounterRunsOutTheDiscoverLoadAsksToRateAndRateNowOpensTheStore() throws Exception {
    onDevice();
    AlertDialog dialog = launchHome(1); // this launch is the one that brings the counter to 0
    assertNotNull(dialog);
    assertEquals("Rate inStorz", shadowOf(dialog).getTitle().toString());
    tap(dialog, DialogInterface.BUTTON_POSITIVE);
    assertTrue(prefs().getBoolean("gplay_rated", false));
    Intent market = shadowOf(app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertEquals("market", market.getData().getScheme());
    assertFalse(dialog.isShowing());
  }

  @Test
  public void laterAndNoThanksPutTheCounterBackAndNoPromptShowsBeforeItRunsOutOrOnceRated() throws Exception {
    onDevice();
    assertNull(launchHome(2)); // 1 left

    tap(launchHome(1), DialogInterface.BUTTON_NEUTRAL); // Remind Later
    assertEquals(5, prefs().getInt("sess2nxt_rateus", -1));

    tap(launchHome(1), DialogInterface.BUTTON_NEGATIVE); // No, Thanks
    assertEquals(100, prefs().getInt("sess2nxt_rateus", -1));

    prefs().edit().putBoolean("gplay_rated", true).commit();
    // Even with the counter already at 0, the gplay_rated flag keeps the prompt from showing.
    assertNull(launchHome(0));
  }
}
