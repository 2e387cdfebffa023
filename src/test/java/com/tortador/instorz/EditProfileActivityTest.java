/*
 * Tests the edit-profile screen after a sign-in through LoginScreenTest. The screen fetches the
 * stored preferences, shows them and lets the user change date of birth, notifications and gender;
 * on done it saves the changes locally, finishes and sends them. Two more cases cover leaving
 * during the fetch and a failed fetch.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit profile, opened from the Me tab. */
public class EditProfileActivityTest extends AppTest {

  @Test
  public void loadsThePreferencesAndDoneSavesAndSendsTheEdits() throws Exception {
    LoginScreenTest.signIn();
    // Sign-in sends one preference update of its own; waiting for it keeps it from being mistaken
    // for the screen's save later on.
    waitFor(() -> server.received("/user/update/pref").size() == 1);
    EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class,
        new Intent(app(), EditProfileActivity.class)).setup().get();
    // The spinner goes away only after the fetch has finished, whether it succeeded or failed.
    waitFor(() -> screen.findViewById(R.id.loaderprogressbar).getVisibility() == View.GONE);
    assertEquals(1, server.received("/user/fetch/pref").size());
    TextView name = (TextView) screen.findViewById(R.id.username);
    assertEquals("Asha Rao", name.getText().toString());
    // The name is shown but cannot be edited.
    assertFalse(name.isFocusable());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.socialfeedroot).getVisibility());
    assertTrue(((Switch) screen.findViewById(R.id.socialSwitch)).isChecked());
    Switch notifications = (Switch) screen.findViewById(R.id.notificationSwitch);
    assertTrue(notifications.isChecked());

    screen.findViewById(R.id.dobtext).performClick();
    idleFor(100);
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Months in DatePickerDialog start at zero, so month 2 is March, and the screen shows it as
    // day/month/year: 7/3/1990.
    picker.updateDate(1990, 2, 7);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleFor(100);
    assertEquals("7/3/1990", ((TextView) screen.findViewById(R.id.dobtext)).getText().toString());
    // Switches notifications from on to off; both the saved value and the sent flag are the string
    // "false".
    notifications.performClick();
    screen.findViewById(R.id.maleroot).performClick();
    screen.findViewById(R.id.select_done).performClick();

    assertTrue(screen.isFinishing());
    SharedPreferences prefs = app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
    assertEquals("7/3/1990", prefs.getString("DATEOFBIRTH", null));
    assertEquals("false", prefs.getString("NOTIFICATIONFLAG", null));
    assertEquals("male", prefs.getString("USERGENDER", null));
    // The second update request is the screen's own; it also carries the unchanged feed flag as
    // "true".
    waitFor(() -> server.received("/user/update/pref").size() == 2);
    String sent = server.received("/user/update/pref").get(1);
    assertTrue(sent, sent.contains("\"dateOfBirth\":\"7/3/1990\"") && sent.contains("\"notificationFlag\":\"false\"")
        && sent.contains("\"gender\":\"male\"") && sent.contains("\"feedFlag\":\"true\""));
  }

  @Test
  public void leavingBeforeThePreferencesComeFetchesThemAgainOnReturn() throws Exception {
    LoginScreenTest.signIn();
    EditProfileActivity a = leftWhileLoadingAndBack(EditProfileActivity.class, new Intent(app(), EditProfileActivity.class),
        e -> app().getRequestWrapper().requestPending("getuserprefreq"));
    waitFor(() -> a.findViewById(R.id.loaderprogressbar).getVisibility() == View.GONE);
    // Two fetches: the one sent before leaving and a second sent on return, after which the name
    // is still filled in.
    assertEquals(2, server.received("/user/fetch/pref").size());
    assertEquals("Asha Rao", ((TextView) a.findViewById(R.id.username)).getText().toString());
  }

  @Test
  public void aFailedFetchShowsTheErrorInPlaceOfTheSpinner() throws Exception {
    LoginScreenTest.signIn();
    // The server is stopped after sign-in, so only the screen's fetch fails.
    server.stop();
    EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class,
        new Intent(app(), EditProfileActivity.class)).setup().get();
    waitFor(() -> screen.findViewById(R.id.loaderprogressbar).getVisibility() == View.GONE);
    // The failure is reported in a toast, matched here by how it starts.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not retrieve data."));
  }
}
