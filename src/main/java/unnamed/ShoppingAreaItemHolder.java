package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.instorz.ShoppingAreaActivity;

/**
 * Holds the views of the shopping area's details row (contacts, address and map). The fields start
 * null and are assigned by whoever builds the row.
 */
public class ShoppingAreaItemHolder 
{
	public TextView contactsText;
	public TextView addressText;
	public RelativeLayout contactRoot;
	public RelativeLayout addressRoot;
	public ImageView mapImage;
	public TextView mapDistance;
	
	final ShoppingAreaActivity activity;
	
	public ShoppingAreaItemHolder(ShoppingAreaActivity activity)
	{
		this.activity = activity;
	}
}
