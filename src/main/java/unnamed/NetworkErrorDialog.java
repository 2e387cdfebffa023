/*
 * Network error dialog whose title, message and type travel in its arguments bundle, so they are
 * still there when the fragment is recreated. Type 0 builds an alert with a Go button, which opens
 * Wi-Fi settings, and a Cancel button. Any other type falls back to DialogFragment's default
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class NetworkErrorDialog extends DialogFragment {
    /**
     * Create the dialog through this method rather than the constructor, because onCreateDialog
     * reads the title, msg and type keys it stores.
     */
    public static NetworkErrorDialog newInstance(String title, String msg, int type) {
        NetworkErrorDialog frag = new NetworkErrorDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");
        int type = getArguments().getInt("type");
        switch (type) {
            case 0:
                return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg).setPositiveButton("Go", new NetworkSettingsClickListener(this)).setNegativeButton("Cancel", new NetworkDialogCancelListener(this)).create();
            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }
}
