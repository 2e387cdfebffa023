/*
 * When a dialog choice is made, closes the dialog and dials the number at the owner's selectedItem
 * rather than at which.
 */
package unnamed;

import android.content.DialogInterface;

class SelectionDialogListener implements DialogInterface.OnClickListener
{
	final CallButtonClickListener owner;
	
	SelectionDialogListener(CallButtonClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		owner.dialNumber(owner.phoneSource.getItems().get(owner.selectedItem));
	}
}
