/*
 * Drives SelectCategoryActivity against the local server and checks what a Done press leads to: a
 * toast, the next started activity, the saved SharedPreferences and the body posted to
 * /user/update/pref. Each list row holds two categories, category1 and category2, so row 0 is
 * Apparel and Books and row 1 starts with Electronics. open waits for loading to end and builds
 * the rows; cell then reaches a view inside one of them. Categories the server already holds for
 * the user come back pre-checked.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortador.backend.CancelableCallback;
import com.tortador.data.UserPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** First-run choice of gender and categories. */
public class SelectCategoryActivityTest extends AppTest {

  /**
   * The Done button becoming visible is the signal that the preferences fetch has ended. Without
   * populateItems the ListView has no child views, so getChildAt in cell would return null.
   */
  private SelectCategoryActivity open(Intent intent) throws Exception {
    SelectCategoryActivity screen = Robolectric.buildActivity(SelectCategoryActivity.class, intent).setup().get();
    waitFor(() -> screen.findViewById(R.id.done).getVisibility() == View.VISIBLE);
    shadowOf((ListView) screen.findViewById(R.id.select_category_list)).populateItems();
    return screen;
  }

  /**
   * row is a child index, not an adapter position, so it is valid only for rows that populateItems
   * has created.
   */
  private static View cell(SelectCategoryActivity screen, int row, int id) {
    return ((ListView) screen.findViewById(R.id.select_category_list)).getChildAt(row).findViewById(id);
  }

  @Test
  public void choosingAGenderAndThreeCategoriesSavesSendsAndOpensHome() throws Exception {
    // Opening the screen makes exactly one preferences fetch.
    SelectCategoryActivity screen = open(LoginScreenTest.skipLogin());
    assertEquals(1, server.received("/user/fetch/pref").size());
    String text = visibleText(screen);
    for (String category : Arrays.asList("Apparel", "Books", "Electronics", "Food", "Footwear")) {
      assertTrue(text, text.contains(category));
    }

    // These three clicks pick the first three categories in list order, which is why the saved
    // value is "Apparel#Books#Electronics".
    cell(screen, 0, R.id.category1root).performClick();
    cell(screen, 0, R.id.category2root).performClick();
    cell(screen, 1, R.id.category1root).performClick();
    screen.findViewById(R.id.maleroot).performClick();
    // The checkmark is identified by the resource id its drawable was created from.
    assertEquals(R.drawable.check,
        shadowOf(((ImageView) cell(screen, 1, R.id.category1img)).getDrawable()).getCreatedFromResId());
    screen.findViewById(R.id.done).performClick();

    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
    // Categories are saved joined by '#' in list order, and selectcategory marks the first-run
    // choice as made.
    SharedPreferences prefs = app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
    assertEquals("Apparel#Books#Electronics", prefs.getString("SAVEDCATEGORIES", null));
    assertEquals("male", prefs.getString("USERGENDER", null));
    assertTrue(prefs.getBoolean("selectcategory", false));
    // The update is posted in the background, so the test waits for it before reading its body.
    waitFor(() -> !server.received("/user/update/pref").isEmpty());
    String sent = server.received("/user/update/pref").get(0);
    assertTrue(sent, sent.contains("\"gender\":\"male\"") && sent.contains("\"categories\":[\"Apparel\",\"Books\",\"Electronics\"]"));
  }

  // the server has no categories for a new user: the empty choice is saved, and a later start reads it back
  @Test
  public void anEmptySavedChoiceReadsBackAsNoCategories() throws Exception {
    Intent start = LoginScreenTest.skipLogin();
    open(start);
    // The server has no categories for this user, so the saved value is an empty string rather
    // than absent.
    assertEquals("", app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).getString("SAVEDCATEGORIES", null));
    app().userPreferences = null; // a new process reads the saved preferences
    SelectCategoryActivity screen = open(start);
    // The empty saved value reads back as no categories, so only these two clicks count. Done then
    // rejects with the three-category message and starts nothing.
    cell(screen, 0, R.id.category1root).performClick();
    cell(screen, 0, R.id.category2root).performClick();
    screen.findViewById(R.id.maleroot).performClick();
    screen.findViewById(R.id.done).performClick();
    assertEquals("Please select atleast 3 categories you like.", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  // a first start off Wi-Fi syncs no lists: the picker shows the database the app ships (assets/data/Intorznew.db)
  @Test
  public void aFirstStartOnMobileDataListsTheShippedCategories() throws Exception {
    onDevice();
    // The real login screen is driven here rather than skipLogin, so the first-start sync it
    // causes can be inspected.
    ActivityController<LoginScreen> login = Robolectric.buildActivity(LoginScreen.class, LoginScreenTest.launch()).setup();
    login.get().findViewById(R.id.skip_button).performClick();
    SelectCategoryActivity screen = open(LoginScreenTest.leave(login));

    assertTrue(server.received("/appdata/syncv2").get(0).contains("\"versionOnApp\":" + Long.MAX_VALUE));
    assertInOrder(visibleText(screen), "Apparel", "Books", "Electronics", "Food", "Footwear");
  }

  @Test
  public void doneNamesWhatIsMissingUntilAGenderAndThreeCategoriesAreChosen() throws Exception {
    Intent start = LoginScreenTest.skipLogin();
    // Preferences with Food and Footwear are posted before the screen opens, so the screen's fetch
    // returns them.
    UserPreferences earlier = new UserPreferences();
    earlier.categories = Arrays.asList("Food", "Footwear");
    earlier.setUserId(Instorzapp.getUserId());
    app().getRequestWrapper().updateUserPreferences(earlier, new CancelableCallback<Void>(null, "earlierinstall"));
    // The test waits so that the server holds the preferences before the screen opens.
    waitFor(() -> !server.received("/user/update/pref").isEmpty());

    SelectCategoryActivity screen = open(start);
    // Food is row 1, second column, and Footwear is row 2, first column, and both come back
    // checked.
    assertEquals(R.drawable.check,
        shadowOf(((ImageView) cell(screen, 1, R.id.category2img)).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.check,
        shadowOf(((ImageView) cell(screen, 2, R.id.category1img)).getDrawable()).getCreatedFromResId());
    screen.findViewById(R.id.done).performClick();
    // Two categories and no gender produce the combined message.
    assertEquals("Please select your gender and 3 categories you like.", ShadowToast.getTextOfLatestToast());

    // Adding Apparel makes three categories, so only the gender is missing.
    cell(screen, 0, R.id.category1root).performClick();
    screen.findViewById(R.id.done).performClick();
    assertEquals("Please select your gender.", ShadowToast.getTextOfLatestToast());

    // A second click on the same cell clears Apparel again, so with female chosen only two
    // categories remain.
    cell(screen, 0, R.id.category1root).performClick();
    screen.findViewById(R.id.femaleroot).performClick();
    screen.findViewById(R.id.done).performClick();
    assertEquals("Please select atleast 3 categories you like.", ShadowToast.getTextOfLatestToast());

    assertNull(shadowOf(screen).getNextStartedActivity());
    // The only update request is the one posted before opening, because a rejected Done posts
    // nothing and leaves selectcategory unset.
    assertEquals(1, server.received("/user/update/pref").size());
    assertFalse(app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).getBoolean("selectcategory", false));
  }
}
