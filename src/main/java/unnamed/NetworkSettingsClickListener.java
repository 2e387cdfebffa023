/*
 * Go button of the network error dialog. It opens the system Wi-Fi settings screen and then, if no
 * user id is stored, finishes the hosting activity. That activity must be a LoginScreen for the
 * cast to succeed.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.LoginScreen;

class NetworkSettingsClickListener implements DialogInterface.OnClickListener {
    final NetworkErrorDialog dialog;

    NetworkSettingsClickListener(NetworkErrorDialog dialogFragment) {
        this.dialog = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dlg, int which) {
        try {
            this.dialog.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            // The finish happens whether or not the settings screen could be started; the catch
            // repeats the same check for a device with no Wi-Fi settings activity.
            if (ValidationUtils.isBlank(Instorzapp.userInfoManager.getUserId())) {
                ((LoginScreen) this.dialog.getActivity()).finish();
            }
        } catch (ActivityNotFoundException e) {
            if (ValidationUtils.isBlank(Instorzapp.userInfoManager.getUserId())) {
                ((LoginScreen) this.dialog.getActivity()).finish();
            }
        }
    }
}
