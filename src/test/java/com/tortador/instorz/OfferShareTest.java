/*
 * Shares offer o1 from its page to the chooser's targets and checks the text, link and event each
 * target gets. deviceWithShareApps prepares a stored location and four apps that accept text/plain
 * sends. offerPage opens the offer as a list tile does and waits for it to load. shareTo taps
 * share, reads the chooser rows and picks one by package. Each share is also reported to the
 * server as an event naming the target, checked in the order received.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.LocalProfile;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing an offer from its page. */
public class OfferShareTest extends AppTest {

  /**
   * Four text/plain targets are registered, but the chooser is expected to list only the first
   * three, leaving out com.example.notes.
   */
  private static final String[] TARGETS = {"com.whatsapp", "com.google.android.gm", "com.facebook.katana", "com.example.notes"};

  /** A device with a location and some apps that take shared text. */
  private static Instorzapp deviceWithShareApps() throws Exception {
    Instorzapp app = onDevice();
    // Saved before the page opens, under the lastlocprefkey preferences.
    Instorzapp.saveLastKnownLocation(app.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE), 12.9716, 77.5946);
    for (String pkg : TARGETS) {
      ComponentName target = new ComponentName(pkg, pkg + ".ShareActivity");
      shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
      IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      filter.addDataType("text/plain");
      shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }
    return app;
  }

  /** The offer page opened as a list tile opens it (SnippetOpenClickListener), loaded. */
  private static OfferDetailActivity offerPage(Instorzapp app) throws Exception {
    Intent i = new Intent(app, OfferDetailActivity.class);
    i.putExtra("offerid", "o1");
    i.putExtra("storename", "Urban Threads");
    i.putExtra("storeid", "s1");
    // The startref extra is passed as a list tile would pass it.
    i.putExtra("startref", "offerstore_0_0_0_0");
    OfferDetailActivity a = Robolectric.buildActivity(OfferDetailActivity.class, i).setup().get();
    waitFor(() -> OfferDetailActivity.getOfferPage(a) != null);
    return a;
  }

  /** Taps share and picks the target whose row shows the package; returns the rows listed. */
  private static List<String> shareTo(OfferDetailActivity a, String pkg) {
    a.findViewById(R.id.offer_share_root).performClick();
    AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Share via", shadowOf(chooser).getTitle().toString());
    ListView rows = chooser.getListView();
    shadowOf(rows).populateItems();
    List<String> labels = new ArrayList<String>();
    for (int k = 0; k < rows.getChildCount(); k++) {
      // Each row's shareName text holds the package, so rows can be matched by package name.
      labels.add(((TextView) rows.getChildAt(k).findViewById(R.id.shareName)).getText().toString());
    }
    // The chosen row is found by its position among the listed labels; a package that is not
    // listed gives -1.
    shadowOf(chooser).clickOnItem(labels.indexOf(pkg));
    return labels;
  }

  @Test
  public void aPickedAppGetsTheOfferTextWithItsLink() throws Exception {
    OfferDetailActivity a = offerPage(deviceWithShareApps());
    List<String> listed = shareTo(a, "com.whatsapp");

    assertEquals(3, listed.size());
    assertTrue(listed.containsAll(java.util.Arrays.asList("com.whatsapp", "com.google.android.gm", "com.facebook.katana")));
    Intent sent = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity"), sent.getComponent());
    // The link carries a ref naming the target: wapp here, and gm for the mail target below.
    assertEquals("Flat 30% off on denims at Urban Threads \nhttp://android.shop.example//offer?id=o1&ref=wapp",
        sent.getStringExtra(Intent.EXTRA_TEXT));
    waitFor(() -> !server.received("/user/bi").isEmpty());
    // The event payload begins with its name, then the offer id, then the entity type, in that
    // order.
    assertTrue(server.received("/user/bi").get(0).startsWith("{\"eventName\":\"share:wapp\",\"entityId\":\"o1\",\"entityType\":\"offer\""));
  }

  @Test
  public void gmailGetsASubjectAndTheLinkAsHtml() throws Exception {
    OfferDetailActivity a = offerPage(deviceWithShareApps());
    shareTo(a, "com.google.android.gm");

    Intent sent = shadowOf(a).getNextStartedActivity();
    assertEquals("inStorz: Offers and Discounts", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    // The mail target gets the text as a Spanned built from HTML, so the link is a URL span rather
    // than plain text.
    Spanned html = (Spanned) sent.getCharSequenceExtra(Intent.EXTRA_TEXT);
    assertEquals("Flat 30% off on denims at Urban ThreadsFind now!", html.toString().trim());
    assertEquals("http://android.shop.example//offer?id=o1&ref=gm", html.getSpans(0, html.length(), android.text.style.URLSpan.class)[0].getURL());
    waitFor(() -> !server.received("/user/bi").isEmpty());
    assertTrue(server.received("/user/bi").get(0).startsWith("{\"eventName\":\"share:gm\""));
  }

  @Test
  public void facebookSharesThroughItsDialogOnceSignedIn() throws Exception {
    OfferDetailActivity a = offerPage(deviceWithShareApps());
    shareTo(a, "com.facebook.katana"); // no account on the device: the sign-in fails, nothing is shared
    waitFor(() -> !server.received("/user/bi").isEmpty());
    idleFor(100);
    // The failed sign-in still sends a share event but records no share.
    assertTrue(FacebookDialog.getShares().isEmpty());

    // With an account now on the device, the same tap signs in and opens the share dialog.
    LocalProfile.set("fb42", "Asha", "Rao", "Asha Rao", "female", null);
    shareTo(a, "com.facebook.katana");
    waitFor(() -> !FacebookDialog.getShares().isEmpty());
    Map<String, String> share = FacebookDialog.getShares().get(0);
    assertEquals("Flat 30% off on denims", share.get("caption"));
    // The picture is the offer image served from the server's cdn path.
    assertEquals(server.url() + "cdn/offers/o1.png", share.get("picture"));
    // The share goes through the dialog, so no activity is started for the target app.
    assertNull(shadowOf(a).getNextStartedActivity());
    // Two events: one from the failed attempt and one from this share.
    assertEquals(2, server.received("/user/bi").size());
    assertTrue(server.received("/user/bi").get(1).startsWith("{\"eventName\":\"share:fb\",\"entityId\":\"o1\""));
  }
}
