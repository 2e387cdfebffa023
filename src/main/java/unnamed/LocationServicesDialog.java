/*
 * Dialog fragment whose title and kind travel in its arguments bundle, so they survive the
 * fragment being recreated. newInstance stores them, and onCreateDialog reads them back: type 0
 * builds an alert asking the user to turn location on, with buttons wired to
 * LocationSettingsClickListener and LocationDialogCancelListener. Any other type falls back to
 * DialogFragment's default dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LocationServicesDialog extends DialogFragment{

    /**
     * Use this instead of the constructor, since onCreateDialog calls getArguments and needs the
     * bundle set here.
     */
    public static LocationServicesDialog newInstance(String dialogTitle, int type) {
        Bundle b = new Bundle();
        b.putString("title", dialogTitle);
        b.putInt("type", type);
        LocationServicesDialog f = new LocationServicesDialog();
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        String title = this.getArguments().getString("title");
        int type = this.getArguments().getInt("type");

        Dialog dialog = null;
        switch(type) {

        case 0:
            dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setMessage("Your location services seem to be turned off. Please turn it on to view nearby stores and offers.")

                                    .setPositiveButton("Go", new LocationSettingsClickListener(this))
                                    .setNegativeButton("Cancel", new LocationDialogCancelListener(this))
                                    .create();
            break;


        //add here more cases for different types of dialogs
        default:
            dialog = super.onCreateDialog(bundle);
            break;
        }

        return dialog;

    }

}
