/*
 * Taps the login button of a first-run login screen twice. With no local profile the attempt fails
 * and no login may be left in progress. After LocalProfile.set gives a profile with a null gender,
 * the login must go on to category selection and store the id with a null gender.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.LocalProfile;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.LoginScreen;
import com.tortador.instorz.LoginScreenTest;
import com.tortador.instorz.R;
import com.tortador.instorz.SelectCategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FacebookLoginTest extends AppTest {

  @Test
  public void aFailedLoginIsReportedAndAProfileWithoutAGenderSignsIn() throws Exception {
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, LoginScreenTest.firstRun()).setup().get();
    login.findViewById(R.id.fb_button).performClick(); // no account on the device: the login fails
    idleFor(100);
    // A failed attempt must clear the in-progress state; otherwise the second tap below could be
    // ignored.
    assertFalse(LoginScreen.isLoginInProgress(login));

    LocalProfile.set("fb43", "Ravi", "Kumar", "Ravi Kumar", null, null);
    login.findViewById(R.id.fb_button).performClick();
    // The second login ends asynchronously, so the test polls for a started activity;
    // getNextStartedActivity then takes that intent off the queue.
    waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(SelectCategoryActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("fb43", Instorzapp.userInfoManager.getFbId());
    assertNull(Instorzapp.userInfoManager.getFbGender());
  }
}
