package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.instorz.ShoppingAreaActivity;
import com.tortador.viewutils.IconTextView;

/**
 * Holds the views of the store detail rows shown by the shopping area screen. Every view field
 * starts null until the builder fills it in.
 */
public class ShoppingAreaHeaderHolder
{
	final ShoppingAreaActivity activity;
	
	public LinearLayout headerLayout;
	public TextView descriptionView;
	public TextView nameView;
	public TextView addressView;
	public TextView phoneView;
	public TextView hoursView;
	public TextView priceView;
	public TextView ratingView;
	public ImageView logoView;
	public View divider;
	public RelativeLayout favoriteBackground;
	public IconTextView directionsIcon;
	public IconTextView heartIcon;
	public View separator;
	private RelativeLayout panel;
	
	private ShoppingAreaHeaderHolder(ShoppingAreaActivity activity)
	{
		this.activity = activity;
	}
	
	public ShoppingAreaHeaderHolder(ShoppingAreaActivity activity2, ShoppingAreaHeaderHolder storeDetailViewHolder)
	{
		this(activity2);
	}

	/**
	 * The panel is private, so these static accessors are the only way to reach it from outside.
	 */
	public static RelativeLayout getPanel(ShoppingAreaHeaderHolder holder)
	{
		return holder.panel;
	}

	public static void setPanel(ShoppingAreaHeaderHolder holder, RelativeLayout panel)
	{
		holder.panel = panel;
	}
}
