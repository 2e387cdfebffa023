package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.instorz.ShoppingAreaActivity;

/**
 * Holds the views of one shopping area list row. The fields start null and are assigned by whoever
 * builds the row.
 */
public class ShoppingAreaItemHolder 
{
	public TextView titleView;
	public TextView subtitleView;
	public RelativeLayout topRow;
	public RelativeLayout bottomRow;
	public ImageView iconView;
	public TextView countView;
	
	final ShoppingAreaActivity activity;
	
	public ShoppingAreaItemHolder(ShoppingAreaActivity activity)
	{
		this.activity = activity;
	}
}
