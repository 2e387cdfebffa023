/*
 * Builds an update prompt from the arguments set in newInstance and, once the prompt closes,
 * either finishes the host LoadingScreen or moves it on. newInstance stores the title, message and
 * type in the arguments bundle. onCreateDialog reads them back to build an AlertDialog whose
 * buttons use UpdateButtonListener and EmptyDialogClickListener. onDismiss reads the type again
 * after any close and calls LoadingScreen's static helpers on the host.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tortador.instorz.LoadingScreen;

/**
 * Update prompt shown over LoadingScreen; the host must be a LoadingScreen or the casts in
 * onDismiss throw.
 */
public class UpdateDialogFragment extends DialogFragment {

    /**
     * Create a new instance of UpdateDialogFragment, providing "title", "message"
     * and the dialog type as arguments.
     */
    public static UpdateDialogFragment newInstance(String title, String message, int isOptional) {
        UpdateDialogFragment f = new UpdateDialogFragment();


        Bundle args = new Bundle();

        args.putString("title", title);
        // The keys "title", "msg" and "type" must match the reads in onCreateDialog and onDismiss.
        args.putString("msg", message);
        // Type 0 is cancellable and closing it finishes the activity. Type 1 is not cancellable
        // and closing it navigates onward.
        args.putInt("type", isOptional);

        // Values go in the arguments bundle so they survive the fragment being recreated.
        f.setArguments(args);

        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("title");
        String message = getArguments().getString("msg");

        Dialog dialog;
        // These reads assume the fragment was made by newInstance; without an arguments bundle,
        // getArguments() returns null.
        switch (getArguments().getInt("type")) {
            case 0:
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title).setMessage(message)
                        .setPositiveButton("Update", new UpdateButtonListener(this))
                        .setNegativeButton("Cancel", new EmptyDialogClickListener(this)).create();
                break;
            case 1:
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title).setMessage(message).setCancelable(false)
                        .setPositiveButton("Update", new UpdateButtonListener(this))
                        .setNegativeButton("Cancel", new EmptyDialogClickListener(this)).create();
                break;
            default:
                // Any other type gets DialogFragment's plain dialog, and onDismiss treats it like
                // type 1.
                dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal resets the update-checked flag, whichever button closed the dialog. Only
        // type 0 then finishes LoadingScreen.
        if (getArguments().getInt("type") == 0) {
            // The Update button also reaches this point once its click closes the dialog. For type
            // 0 the LoadingScreen therefore finishes behind the store page that was just opened.
            LoadingScreen.setUpdateChecked((LoadingScreen) getActivity(), false);
            ((LoadingScreen) getActivity()).finish();
        } else {
        	LoadingScreen.setUpdateChecked((LoadingScreen) getActivity(), false);
            LoadingScreen.navigate((LoadingScreen) getActivity());
        }
    }


}
