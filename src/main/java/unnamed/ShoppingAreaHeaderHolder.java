/*
 * Keeps the shopping area header's views in public fields, together with the owning activity, so
 * other code can reach them without looking them up again. The follow container is the only
 * private field. It is read and written only through the static pair of accessors below, which
 * take the holder as their first argument.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.instorz.ShoppingAreaActivity;
import com.tortador.viewutils.IconTextView;

/**
 * Holds the views of the shopping area screen's header. Every view field starts null until the
 * builder fills it in.
 */
public class ShoppingAreaHeaderHolder
{
	/**
	 * Fixed at construction. The holder itself never reads it.
	 */
	final ShoppingAreaActivity activity;
	
	public LinearLayout headerLayout;
	public TextView offersText;
	public TextView categoryText;
	public TextView storeTitle;
	public TextView storeAddress;
	public TextView storeDesc;
	public TextView numOffers;
	public TextView storeDistance;
	public ImageView backgroundImage;
	public View selectCategory;
	public RelativeLayout followRoot;
	public IconTextView followIcon;
	public IconTextView filterOfferIcon;
	public View onlyOfferContainer;
	private RelativeLayout followContainer;
	
	public ShoppingAreaHeaderHolder(ShoppingAreaActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * The follow container is private, so these static accessors are the only way to reach it from
	 * outside.
	 */
	public static RelativeLayout getFollowContainer(ShoppingAreaHeaderHolder holder)
	{
		// The holder is dereferenced directly, so a null holder throws NullPointerException.
		return holder.followContainer;
	}

	public static void setFollowContainer(ShoppingAreaHeaderHolder holder, RelativeLayout followContainer)
	{
		holder.followContainer = followContainer;
	}
}
