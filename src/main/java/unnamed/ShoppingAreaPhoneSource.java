/*
 * Supplies the loaded page's phone numbers as an ItemSource, or an immutable empty list while no
 * page is loaded.
 */
package unnamed;

import com.tortador.instorz.ShoppingAreaActivity;

import java.util.Collections;
import java.util.List;

public class ShoppingAreaPhoneSource implements ItemSource {
	final ShoppingAreaActivity activity;

	public ShoppingAreaPhoneSource(ShoppingAreaActivity self) {
		activity = self;
	}

	@Override
	public List<String> getItems() {
		return ShoppingAreaActivity.getShoppingAreaPage(activity)!=null?
				ShoppingAreaActivity.getShoppingAreaPage(activity).getPhoneNumbers():
				Collections.<String> emptyList();
	}
}
