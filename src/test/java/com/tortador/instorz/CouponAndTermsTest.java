/*
 * Drives the coupon and terms sections of the offer detail screen, which is opened through
 * OfferPageTest from a store page. The server's request log checks that each section is fetched
 * only once when the fetch succeeds and is asked for again after a failure.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import localserver.LocalServer;

import org.junit.Test;

public class CouponAndTermsTest extends AppTest {

  private static final String TERMS = "One coupon per bill. Valid on full-price items only.";

  @Test
  public void couponCodeIsFetchedOnceAndTermsOnceThenToggled() throws Exception {
    onDevice();
    OfferDetailActivity a = OfferPageTest.open(OfferPageTest.tapOfferOnStorePage("s1", 0));
    TextView code = (TextView) a.findViewById(R.id.couponcode);
    View terms = a.findViewById(R.id.terms_and_conditions);

    a.findViewById(R.id.couponbutton).performClick();
    waitFor(() -> code.getText().toString().equals("Code: DENIM30"));
    // A second tap once the code is shown must not send another request: the count stays at 1 and
    // the body begins with offer id o1.
    a.findViewById(R.id.couponbutton).performClick();
    idleFor(100);
    assertEquals(1, server.received("/offer/cuponcode").size());
    assertTrue(server.received("/offer/cuponcode").get(0).startsWith("{\"offerId\":\"o1\""));

    a.findViewById(R.id.termscontainer).performClick();
    waitFor(() -> terms.getVisibility() == View.VISIBLE);
    // The open section shows its title, the minus icon string and the terms text, one after
    // another.
    assertTrue(visibleText(a).contains("Terms and conditions\n" + a.getString(R.string.minus_icon) + "\n" + TERMS));
    a.findViewById(R.id.termscontainer).performClick();
    assertEquals(View.GONE, terms.getVisibility());
    assertFalse(visibleText(a).contains(TERMS));
    // Reopening after the collapse shows the terms already fetched, so the request count stays at
    // 1.
    a.findViewById(R.id.termscontainer).performClick();
    assertEquals(View.VISIBLE, terms.getVisibility());
    assertEquals(1, server.received("/offer/tAndC").size());
  }

  @Test
  public void failedFetchesAreAskedAgainOnTheNextTapAndAnOfferWithoutCodeHasNoCouponButton() throws Exception {
    onDevice();
    OfferDetailActivity a = OfferPageTest.open(OfferPageTest.tapOfferOnStorePage("s4", 0));
    // The port is kept so the server can be restarted where the app, already configured, will
    // still send its requests.
    int port = java.net.URI.create(server.url()).getPort();
    server.stop();
    a.findViewById(R.id.couponbutton).performClick();
    a.findViewById(R.id.termscontainer).performClick();
    // Waits on the screen's pending and requested flags, because a failed fetch leaves the views
    // exactly as they were.
    waitFor(() -> !OfferDetailActivity.isCouponPending(a) && !OfferDetailActivity.isTermsRequested(a));
    assertEquals("Get coupon code", ((TextView) a.findViewById(R.id.couponcode)).getText().toString());
    assertEquals(View.GONE, a.findViewById(R.id.terms_and_conditions).getVisibility());

    // A server on the same port accepts the retried taps; each tap must send a new request now.
    server = LocalServer.start(port);
    a.findViewById(R.id.couponbutton).performClick();
    a.findViewById(R.id.termscontainer).performClick();
    waitFor(() -> visibleText(a).contains("Code: COOKIE\n") && visibleText(a).contains("One cookie per order."));

    OfferDetailActivity noCode = OfferPageTest.open(OfferPageTest.tapOfferOnStorePage("s1", 1));
    assertEquals("Buy 2 get 1 free on tees", ((TextView) noCode.findViewById(R.id.offer_title)).getText().toString());
    // The second offer of store s1 has no coupon code, so its whole coupon block is gone.
    assertEquals(View.GONE, noCode.findViewById(R.id.couponroot).getVisibility());
  }
}
