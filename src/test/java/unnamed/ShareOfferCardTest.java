/*
 * Checks the share icon on an offer card in the home carousel. With one installed app that takes
 * text/plain sends, tapping the icon shows a chooser listing just that app. Picking it must start
 * a send aimed at that package, with a ref suffix on the text, and log a share event to /user/bi.
 * find walks the view tree depth first.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.tortador.data.Widget;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareOfferCardTest extends AppTest {

  /** The first shown view with the id whose tag is a widget. */
  static View find(View v, int id) {
    // A hidden view and all its children are skipped.
    if (v.getVisibility() != View.VISIBLE) return null;
    // The Widget tag is required because the test reads the card's target from it next.
    if (v.getId() == id && v.getTag() instanceof Widget) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), id);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void theCarouselShareIconOpensTheShareChooserAndAPickIsLogged() throws Exception {
    onDevice();
    // WhatsApp is installed on the device
    IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
    send.addDataType("text/plain");
    install("com.whatsapp", send);

    HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
    // The carousel is searched only once the home page data has arrived.
    waitFor(() -> app().merchandizedPage != null);
    idleFor(100);
    View share = find(home.findViewById(R.id.collection_list), R.id.offer_share_root);
    assertEquals("o1", ((Widget) share.getTag()).onClickPageId);
    share.performClick();

    AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Share via", shadowOf(chooser).getTitle().toString());
    // Only the one installed handler may be listed.
    assertEquals(1, chooser.getListView().getAdapter().getCount());
    shadowOf(chooser).clickOnItem(0);
    Intent sent = shadowOf(home).getNextStartedActivity();
    assertEquals("com.whatsapp", sent.getComponent().getPackageName());
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("&ref=wapp"));
    waitFor(() -> !server.received("/user/bi").isEmpty());
    String logged = server.received("/user/bi").get(0);
    // The event body must name the share target, the entity type and the offer id.
    assertTrue(logged, logged.contains("\"eventName\":\"share:wapp\"") && logged.contains("\"entityType\":\"offer\"") && logged.contains("\"entityId\":\"o1\""));
  }
}
