/*
 * Checks that the date-of-birth picker opened from the edit-profile screen is still showing after
 * the activity is recreated. It also checks that confirming a date writes it into the recreated
 * screen's field.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.tortador.instorz.AppTest;
import com.tortador.instorz.EditProfileActivity;
import com.tortador.instorz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class EditProfileDatePickerTest extends AppTest {

  @Test
  public void theDateDialogSurvivesARotationAndWritesToTheNewScreen() throws Exception {
    onDevice();
    ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class,
        new Intent(app(), EditProfileActivity.class)).setup();
    screen.get().findViewById(R.id.dobtext).performClick();
    idleFor(100);

    screen.recreate(); // the device rotates while the dialog shows
    idleFor(100);
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    assertTrue(picker.isShowing());
    // DatePickerDialog months are zero-based, so month 2 is March; the expected 7/3/1990 is the
    // day, then the one-based month, then the year.
    picker.updateDate(1990, 2, 7);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleFor(100);
    assertEquals("7/3/1990", ((TextView) screen.get().findViewById(R.id.dobtext)).getText().toString());
  }
}
