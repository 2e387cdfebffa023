/*
 * Turns a WidgetGroup into list rows of three kinds, chosen by the viewType of each row's first
 * widget. Type 1 is a text widget with a title and an optional subtitle, type 2 is a single
 * collection card with one image, and type 3 is a two-card row with two images and two click
 * targets. The group decides how widgets map to rows through getGridRowCount and
 * getWidgetListForPos. getView builds or reuses a view holder by type, binds texts, loads images
 * with Picasso from AppConfig.cdnUrl plus each widget's imgPath, and attaches each widget's own
 * click listener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.data.Widget;
import com.tortador.data.WidgetGroup;
import com.tortador.instorz.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WidgetGridAdapter extends BaseAdapter {
	private List<Widget> widgets = new ArrayList<Widget>();
	/**
	 * Value returned from getViewTypeCount, filled in by computeViewTypes.
	 */
	private int viewTypeCount = 0;
	private WidgetGroup widgetGroup;
	private Activity activity;
	
	public WidgetGridAdapter(WidgetGroup widgetGroup, Activity activity) {
		this.widgetGroup = widgetGroup;
		this.widgets = this.widgetGroup.widgetList;
		this.activity = activity;
		computeViewTypes();
	}
	
	/**
	 * Switches to another group, recomputing the type count before asking the list to redraw.
	 */
	public void setWidgetGroup(WidgetGroup widgetGroup) {
		this.widgetGroup = widgetGroup;
		this.widgets = this.widgetGroup.widgetList;
		computeViewTypes();
		notifyDataSetChanged();
	}
	
	private void computeViewTypes() {
		Set<Integer> types = new HashSet<Integer>();
		if(this.widgets != null) for(Widget widget : this.widgets) types.add(widget.viewType);
		// a fixed number of view types is reported regardless of the collected set
		viewTypeCount = 5;
	}
	
	@Override
	public int getCount() {
		// One row per grid row; a two-card row holds two widgets.
		return this.widgets == null ? 0 : widgetGroup.getGridRowCount();
	}

	@Override
	public Object getItem(int position) {
		return this.widgets == null ? Integer.valueOf(0) : this.widgets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
	    return viewTypeCount;
	}
	
	@Override
	public int getItemViewType(int pos) {
		// Each row takes the viewType of the first widget in its slice from getWidgetListForPos.
		return widgetGroup.getWidgetListForPos(pos).get(0).viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WidgetViewHolder widgetHolder = null;
		CollectionViewHolder collectionHolder = null;
		
		// A fresh view is inflated for its type, and its holder is stored as the tag so later
		// binds can reuse it.
		if(convertView == null) {
			switch(this.getItemViewType(position)) {
			case 1:
				widgetHolder = new WidgetViewHolder(this);
				convertView = this.activity.getLayoutInflater().inflate(R.layout.rectangle_homescreen_widget, parent, false);
				widgetHolder.title = (TextView)convertView.findViewById(R.id.widget_title);
				widgetHolder.subtitle = (TextView)convertView.findViewById(R.id.widget_subtitle);
				convertView.setTag(widgetHolder);
				break;
			case 2:
				collectionHolder = new CollectionViewHolder(this);
				convertView = this.activity.getLayoutInflater().inflate(R.layout.collection_single_card, parent, false);
				collectionHolder.firstImage = (ImageView)convertView.findViewById(R.id.first_coll_img);
				collectionHolder.titleRoot = convertView.findViewById(R.id.titleroot);
				collectionHolder.title = (TextView)convertView.findViewById(R.id.collection_title);
				convertView.setTag(collectionHolder);
				break;
			case 3:
				collectionHolder = new CollectionViewHolder(this);
				convertView = this.activity.getLayoutInflater().inflate(R.layout.collection_two_card, parent, false);
				collectionHolder.firstRoot = convertView.findViewById(R.id.first_collection_root);
				collectionHolder.secondRoot = convertView.findViewById(R.id.second_collection_root);
				collectionHolder.firstImage = (ImageView)collectionHolder.firstRoot.findViewById(R.id.first_collection_img);
				collectionHolder.secondImage = (ImageView)collectionHolder.secondRoot.findViewById(R.id.second_collection_img);
				collectionHolder.title = (TextView)collectionHolder.firstRoot.findViewById(R.id.first_collection);
				collectionHolder.secondTitle = (TextView)collectionHolder.secondRoot.findViewById(R.id.second_collection);
				convertView.setTag(collectionHolder);
				break;
			default:
				break;
			}
		}
		else {
			// The list hands back a recycled view only from a row of the same type, so type 1 maps
			// to a WidgetViewHolder and every other type to a CollectionViewHolder.
			if(this.getItemViewType(position) == 1) {
				widgetHolder = (WidgetViewHolder)convertView.getTag();
			}
			else {
				collectionHolder = (CollectionViewHolder)convertView.getTag();
			}
		}
		
		// Types 1 and 2 read only index 0 of this slice; type 3 reads index 0 for the first card
		// and index 1 for the second.
		List<Widget> wList = this.widgetGroup.getWidgetListForPos(position);
		switch(this.getItemViewType(position)) {
		case 1:
			widgetHolder.title.setText(wList.get(0).title);
			
			// A null subtitle is hidden with GONE so the title takes its space, and a recycled row
			// that showed a subtitle gets it hidden again.
			if(wList.get(0).subtitle != null) {
				widgetHolder.subtitle.setVisibility(View.VISIBLE);
				widgetHolder.subtitle.setText(wList.get(0).subtitle);
			}
			else {
				widgetHolder.subtitle.setVisibility(View.GONE);
			}
			// Listeners are set on every bind, so a recycled row never keeps the previous widget's
			// action.
			convertView.setOnClickListener(wList.get(0).getWidgetClickListener(this.activity));
			break;
		case 2:
			// The image URL is the CDN base joined directly with imgPath, with no separator added.
			Picasso.with(this.activity).load(AppConfig.cdnUrl + wList.get(0).imgPath).into(collectionHolder.firstImage);
			convertView.setOnClickListener(wList.get(0).getWidgetClickListener(this.activity));
			break;
		case 3:
			Picasso.with(this.activity).load(AppConfig.cdnUrl + wList.get(0).imgPath).into(collectionHolder.firstImage);
			// In a two-card row each card root gets its own listener, so taps on the two halves
			// open different widgets.
			collectionHolder.firstRoot.setOnClickListener(wList.get(0).getWidgetClickListener(this.activity));
			Picasso.with(this.activity).load(AppConfig.cdnUrl + wList.get(1).imgPath).into(collectionHolder.secondImage);
			collectionHolder.secondRoot.setOnClickListener(wList.get(1).getWidgetClickListener(this.activity));
			break;
		default:
			break;
		}
		return convertView;
	}
	
}
