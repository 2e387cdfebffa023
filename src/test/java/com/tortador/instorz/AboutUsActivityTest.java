/*
 * Opens AboutUsActivity with an explicit intent, checks its visible text, and checks that the
 * action bar's custom back container finishes it.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** About, opened from the Me tab. */
public class AboutUsActivityTest extends AppTest {

  @Test
  public void showsTheVersionAndTheAboutTextAndBackClosesIt() {
    AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, new Intent(app(), AboutUsActivity.class)).setup().get();
    String text = visibleText(screen);
    // The version line and the about text are joined by two newlines and a space.
    assertTrue(text, text.contains("Version 2.5 - Northwind Co.\n\n " + screen.getString(R.string.about_us_msg)));
    assertTrue(text, text.contains("About"));
    screen.getActionBar().getCustomView().findViewById(R.id.activity_action_container).performClick();
    assertTrue(screen.isFinishing());
  }
}
