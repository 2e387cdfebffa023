/*
 * Button handler that opens the system location settings screen from the dialog's fragment,
 * ignoring the case where no activity on the device handles that settings action.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final LocationServicesDialog dialog;
    LocationSettingsClickListener(LocationServicesDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try{
            dialog.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }catch(ActivityNotFoundException e){

        }
    }
}
