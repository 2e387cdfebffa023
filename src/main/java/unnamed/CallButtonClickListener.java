/*
 * Handles a tap on a call button by reading phone numbers from an ItemSource. When no number is
 * usable it shows a toast; otherwise it opens a single-choice dialog of the numbers with Call and
 * Cancel buttons. Each of the dialog's three listeners is built with this object, which also holds
 * selectedItem and dialNumber.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.List;

public class CallButtonClickListener implements View.OnClickListener {
    private Activity activity;
    ItemSource phoneSource;
    /**
     * Starts at 0, the same index the chooser dialog shows as checked when it opens.
     */
    int selectedItem = 0;

    public CallButtonClickListener(Activity mActivity, ItemSource phoneSource) {
        this.phoneSource = phoneSource;
        this.activity = mActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        List<String> phnNos = this.phoneSource.getItems();
        // An empty list or a blank first entry counts as no number: a long toast shows and no
        // chooser opens.
        if (!ValidationUtils.isNotEmpty(phnNos) || !ValidationUtils.isNotBlank(phnNos.get(0))) {
            Log.i("CallButtonOnClickListener", "Empty Phone Number from " + this.activity.getClass());
            Toast.makeText(this.activity, "Sorry, could not find a contact number!", Toast.LENGTH_LONG).show();
        } else {
            showPhoneChooser();
        }
    }

    /**
     * Prefixes the number with tel: (for example, 5551234 becomes tel:5551234) and opens the
     * dialer with it rather than placing the call. The dialer starts only when resolveActivity
     * finds a handler, so on a device without one nothing happens and no ActivityNotFoundException
     * is thrown.
     */
    final void dialNumber(String phoneNumber) {
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + phoneNumber));
        if (i.resolveActivity(this.activity.getPackageManager()) != null) {
            this.activity.startActivity(i);
        }
    }

    private void showPhoneChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // The list is copied into a CharSequence array sized from the same list, and entry 0 is
        // pre-checked.
        builder.setSingleChoiceItems(this.phoneSource.getItems().toArray(new CharSequence[this.phoneSource.getItems().size()]), 0, new ChoiceClickListener(this));
        builder.setNegativeButton("Cancel", new PhoneChooserCancelListener(this));
        builder.setPositiveButton("Call", new SelectionDialogListener(this));
        builder.setCancelable(true);
        builder.show();
    }
}
