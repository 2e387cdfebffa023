/*
 * Opens the category chooser and redraws its list so the rows match the current page's categories.
 * Taps are ignored while a category change is still pending.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaDropdownListener implements  View.OnClickListener {
	final ShoppingAreaActivity activity;

	public ShoppingAreaDropdownListener(ShoppingAreaActivity self) {
		activity = self;
	}

	public void onClick(View view) {
		if (!ShoppingAreaActivity.isCategoryPending(activity)) {
			ShoppingAreaActivity.getCategoryChooser(activity).setVisibility(View.VISIBLE);
			((BaseAdapter)ShoppingAreaActivity.getCategoryList(activity).getAdapter()).notifyDataSetChanged();
		}
	}
}
