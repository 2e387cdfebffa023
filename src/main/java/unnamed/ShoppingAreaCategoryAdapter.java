/*
 * Feeds the shopping area's category chooser from the loaded page's categoryList and shows nothing
 * until that page exists. Each row caches its label in a CategoryItemHolder and records its
 * position there, and ShoppingAreaCategorySelectListener reads that position on tap.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortador.instorz.R;
import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaCategoryAdapter extends BaseAdapter {
	final ShoppingAreaActivity activity;

	public ShoppingAreaCategoryAdapter(ShoppingAreaActivity self) {
		activity = self;
	}

	public int getCount() {
		return ShoppingAreaActivity.getShoppingAreaPage(activity)!=null?
				ShoppingAreaActivity.getShoppingAreaPage(activity).categoryList.length:0;
	}

	public Object getItem(int position) {
		return ShoppingAreaActivity.getShoppingAreaPage(activity)==null?null:
				ShoppingAreaActivity.getShoppingAreaPage(activity).categoryList[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		CategoryItemHolder holder;
		if (view == null) {
			view = ShoppingAreaActivity.getInflater(activity).inflate(R.layout.category_item, parent, false);
			holder = new CategoryItemHolder(this);
			holder.label = (TextView) view.findViewById(R.id.category);
			view.setTag(holder);
			// The shared select listener is attached only at inflation, since a recycled row keeps
			// it.
			view.setOnClickListener(ShoppingAreaActivity.getCategorySelectListener(activity));
		}
		else {
			holder = (CategoryItemHolder) view.getTag();
		}
		holder.label.setText(ShoppingAreaActivity.getShoppingAreaPage(activity).categoryList[position]);
		// Set on every bind because a recycled row may now show a different category; the click
		// handler reads this value.
		holder.position = position;
		return view;
	}

}
