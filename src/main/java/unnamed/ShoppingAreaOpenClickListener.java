/*
 * Opens ShoppingAreaActivity for the store's shopping area when tapped, passing the area id and a
 * fixed storepage reference.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.instorz.ShoppingAreaActivity;
import com.tortador.instorz.StoreDetailActivity;

public class ShoppingAreaOpenClickListener implements OnClickListener
{
	final StoreDetailActivity activity;
	
	public ShoppingAreaOpenClickListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// A null or empty id makes the tap do nothing. The null check must come first so length()
		// is never called on null.
		if (StoreDetailActivity.getStorePage(activity).getShoppingAreaId() != null && StoreDetailActivity.getStorePage(activity).getShoppingAreaId().length() > 0)
		{
			Intent intent = new Intent(activity, ShoppingAreaActivity.class);
			intent.putExtra("shopareaId", StoreDetailActivity.getStorePage(activity).getShoppingAreaId());
			intent.putExtra("startref", "storepage");
			activity.startActivity(intent);
		}
	}
}
