/*
 * Shows a date picker for the date-of-birth field of the edit-profile screen and writes the picked
 * date back in day/month/year form. onCreateDialog seeds the picker from the field's current text,
 * falling back to today's date. onDateSet writes the chosen date to the field, marks the
 * preferences as changed and stores the same string in the app's user preferences.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.tortador.instorz.EditProfileActivity;

import java.util.Calendar;

public class EditProfileDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	EditProfileActivity activity;
	private TextView dateText;
	
	public EditProfileDatePicker(EditProfileActivity activity, TextView text) {
		this.activity = activity;
		this.dateText = text;
	}
	
	/** Used by the framework to rebuild the dialog, e.g. after a rotation; the screen is taken in onCreateDialog. */
	public EditProfileDatePicker() {
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Null when the framework built the fragment through the no-argument constructor, so the
		// screen and its date field are fetched from the attached activity.
		if (this.activity == null) {
			this.activity = (EditProfileActivity) this.getActivity();
			this.dateText = EditProfileActivity.getDobText(this.activity);
		}
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		try{
		// Text such as 7/3/1990 gives day 7, month index 2 and year 1990. Text that isn't three
		// parts keeps today's date. A parse failure is swallowed, and any fields already parsed
		// before it keep their new values.
		if(this.dateText.getText()!=null && this.dateText.getText().length() > 0) {
				String[] tokens = this.dateText.getText().toString().split("/");
				if(tokens.length == 3){
					day = Integer.parseInt(tokens[0]);
					// the text stores the month 1-based, the picker expects it 0-based
					month = Integer.parseInt(tokens[1]) - 1;
					year = Integer.parseInt(tokens[2]);
				}
			}
		}
		catch(Exception e){}

        return new DatePickerDialog(this.getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picker's month is 0-based, so March arrives as 2 and is written as 3, which matches
		// the format read back in onCreateDialog. No zero padding is added, as in 5/3/1990.
		String dob = new StringBuilder()
		                                   .append(day).append("/")
		                                   .append(month + 1).append("/")
		                                   .append(year).toString();
		this.dateText.setText(dob);
		EditProfileActivity.setPrefsChanged(activity, true);
		EditProfileActivity.getApp(this.activity).userPreferences.dateOfBirth = dob;
	}
}
