/*
 * Exercises PreferenceEditActivity against the test server. The first test saves three categories
 * through the request wrapper, opens the screen, and checks which rows are ticked. It then toggles
 * rows and watches Done appear and disappear, and finally checks both the '#'-joined string in
 * shared preferences and the second /user/update/pref body. The other tests cover leaving before
 * the fetch completes and a fetch that fails because the server is stopped.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortador.backend.CancelableCallback;
import com.tortador.data.UserPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Favourite categories, opened from the Me tab. */
public class PreferenceEditActivityTest extends AppTest {

  @Test
  public void showsTheSavedChoiceAndDoneSendsTheNewOne() throws Exception {
    LoginScreenTest.skipLogin();
    UserPreferences earlier = new UserPreferences();
    earlier.categories = Arrays.asList("Apparel", "Books", "Food");
    earlier.setUserId(Instorzapp.getUserId());
    // The wait makes sure the server already holds Apparel, Books and Food before the screen
    // fetches preferences, so the ticks shown come from that saved choice.
    app().getRequestWrapper().updateUserPreferences(earlier, new CancelableCallback<Void>(null, "earlierinstall"));
    waitFor(() -> !server.received("/user/update/pref").isEmpty());

    PreferenceEditActivity screen = Robolectric.buildActivity(PreferenceEditActivity.class,
        new Intent(app(), PreferenceEditActivity.class)).setup().get();
    View done = screen.findViewById(R.id.select_done);
    waitFor(() -> done.getVisibility() == View.VISIBLE);
    ListView list = (ListView) screen.findViewById(R.id.select_category_list);
    shadowOf(list).populateItems();
    // Five category rows are laid out. Row 3 shows the check drawable, so it is a saved category,
    // and row 2 shows selectdot, so it is unselected.
    assertEquals(5, list.getChildCount());
    String text = visibleText(screen);
    assertTrue(text, text.contains("Apparel\n") && text.contains("Footwear\n"));
    assertEquals(R.drawable.check, icon(list, 3));
    assertEquals(R.drawable.selectdot, icon(list, 2));

    // Untapping one saved row leaves two chosen, and Done hides. Tapping two more brings the count
    // to four, and Done shows again.
    list.getChildAt(1).performClick();
    assertEquals(View.GONE, done.getVisibility());
    list.getChildAt(2).performClick();
    list.getChildAt(4).performClick();
    assertEquals(View.VISIBLE, done.getVisibility());
    done.performClick();

    assertTrue(screen.isFinishing());
    // The earlier picks that remain keep their order (Apparel, Food), and the new picks follow in
    // tap order (Electronics, Footwear), joined with '#'.
    assertEquals("Apparel#Food#Electronics#Footwear",
        app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).getString("SAVEDCATEGORIES", null));
    waitFor(() -> server.received("/user/update/pref").size() == 2);
    String sent = server.received("/user/update/pref").get(1);
    assertTrue(sent, sent.contains("\"categories\":[\"Apparel\",\"Food\",\"Electronics\",\"Footwear\"]"));
  }

  @Test
  public void leavingBeforeThePreferencesComeFetchesThemAgainOnReturn() throws Exception {
    LoginScreenTest.skipLogin();
    PreferenceEditActivity a = leftWhileLoadingAndBack(PreferenceEditActivity.class, new Intent(app(), PreferenceEditActivity.class),
        e -> app().getRequestWrapper().requestPending("fetchuserpref"));
    waitFor(() -> a.findViewById(R.id.select_category_list).getVisibility() == View.VISIBLE);
    assertEquals(2, server.received("/user/fetch/pref").size());
  }

  @Test
  public void aFailedFetchShowsTheErrorInPlaceOfTheSpinner() throws Exception {
    LoginScreenTest.skipLogin();
    // With the server stopped, the fetch fails. The test expects the progress bar to go GONE and
    // an error toast to show.
    server.stop();
    PreferenceEditActivity screen = Robolectric.buildActivity(PreferenceEditActivity.class,
        new Intent(app(), PreferenceEditActivity.class)).setup().get();
    waitFor(() -> screen.findViewById(R.id.loaderprogressbar).getVisibility() == View.GONE);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not retrieve data."));
  }

  private static int icon(ListView list, int row) {
    // Compares rows by the drawable resource each category image was created from. In these tests
    // that is R.drawable.check for a chosen row and R.drawable.selectdot otherwise.
    return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.category1img)).getDrawable()).getCreatedFromResId();
  }
}
