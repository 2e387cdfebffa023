/*
 * Click handler that opens a date picker dialog, seeded from the screen's date-of-birth text.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.EditProfileActivity;

public class DatePickerClickListener implements View.OnClickListener{

    final EditProfileActivity activity;

    public DatePickerClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The text is read on each click, so the picker opens on the value shown now.
        EditProfileDatePicker datePicker = new EditProfileDatePicker(activity, EditProfileActivity.getDobText(activity));
        datePicker.show(activity.getFragmentManager(), "datePicker");
    }
}
