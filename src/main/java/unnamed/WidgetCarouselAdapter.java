/*
 * Feeds a horizontal TwoWayView carousel with the widgets of one WidgetGroup. It is also that
 * view's scroll listener, saving the scroll position into the group's index and offset fields.
 * getView fills a cached row holder, shows or hides each optional text depending on whether its
 * field is null, and then restores the saved position on the list. setData reuses the adapter for
 * another group and list view and registers it as scroll listener there. One
 * WidgetShareClickListener is created lazily and shared by all offer rows.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.data.Widget;
import com.tortador.data.WidgetGroup;
import com.tortador.instorz.R;
import com.tortador.viewutils.TwoWayView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WidgetCarouselAdapter extends BaseAdapter implements
	TwoWayScrollListener {
    private WidgetGroup widgetGroup;
    private List<Widget> widgets;
    Activity activity;
    FacebookHandler callback;
    private TwoWayView listView;
    private WidgetShareClickListener shareClickListener = null;
    
    
    
    /**
     * Registers itself as listView's scroll listener at once, so listView must not be null here.
     * group must not be null either, because its widgetList is read at once.
     */
    public WidgetCarouselAdapter(WidgetGroup group, Activity activity, FacebookHandler callback, TwoWayView listView) {
	this.listView = listView;
	listView.setOnScrollListener(this);
	widgetGroup = group;
	this.widgets = group.widgetList;
	this.activity = activity;
	this.callback = callback;
    }

    /**
     * As in the constructor, group and listView must not be null; activity and callback are kept
     * from construction.
     */
    public void setData(WidgetGroup group, TwoWayView listView) {
	this.listView = listView;
	listView.setOnScrollListener(this);
	widgetGroup = group;
	this.widgets = group.widgetList;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
	return widgets == null ? 0 : widgets.size();
    }

    @Override
    public Object getItem(int position) {
	// Unlike getCount, a position outside the list throws from List.get instead of returning null.
	return widgets == null ? null : widgets.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarouselWidgetViewHolder holder;
        Widget widget = widgets.get(position);
    	if (convertView == null) {
	    convertView = activity.getLayoutInflater().inflate(R.layout.carouselwidget_vertical, parent, false);
	    holder = new CarouselWidgetViewHolder(this);
	    holder.image = (ImageView) convertView.findViewById(R.id.widgetimage);
	    holder.title = (TextView) convertView.findViewById(R.id.widget_title);
	    holder.subtitle = (TextView) convertView.findViewById(R.id.widget_subtitle);
	    holder.description = (TextView) convertView.findViewById(R.id.widget_desc);
	    holder.shareRoot = convertView.findViewById(R.id.offer_share_root);
	    holder.exclusiveBadge = (ImageView) convertView.findViewById(R.id.exclusive);
	    
	    convertView.setTag(holder);
	    
	} else {
	    holder = (CarouselWidgetViewHolder) convertView.getTag(); 
	}
        

	// The image URL is the CDN base followed by widget.imgPath.
	Picasso.with(activity).load(AppConfig.cdnUrl + widget.imgPath)
		.into(holder.image);
	// Each optional field is both shown and hidden explicitly, because recycled rows keep the
	// previous widget's state.
	if (widget.title != null) {
	    holder.title.setVisibility(View.VISIBLE);
	    holder.title.setText(widget.getDisplayTitle());
	} else
	    holder.title.setVisibility(View.GONE);

	if (widget.subtitle != null) {
	    holder.subtitle.setVisibility(View.VISIBLE);
	    holder.subtitle.setText(widget.getDisplaySubTitle());
	} else {
	    holder.subtitle.setVisibility(View.GONE);
	}
	
	// onClickPageType must not be null here. Only offer widgets show the share control, and the
	// widget is stored as its tag, which WidgetShareClickListener reads back.
	if (widget.onClickPageType.equals("offer")) {
	    holder.shareRoot.setVisibility(View.VISIBLE);
	    holder.shareRoot.setTag(widget);
	    holder.shareRoot.setOnClickListener(getShareClickListener());
	} else
	    holder.shareRoot.setVisibility(View.GONE);
	
	if (widget.widgetDesc != null) {
	    holder.description.setVisibility(View.VISIBLE);
	    holder.description.setText(widget.getDisplayDesc());
	} else {
	    holder.description.setVisibility(View.GONE);
	}

	if (widget.isExclusive)
	    holder.exclusiveBadge.setVisibility(View.VISIBLE);
	else
	    holder.exclusiveBadge.setVisibility(View.GONE);
	// The row click listener comes from the widget and is set on every bind, so a recycled row
	// acts on its new widget.
	convertView.setOnClickListener(widget.getWidgetClickListener(activity));
	// Reapplies the saved index and offset on every bind, so a rebuilt carousel returns to where
	// it was; index 4 with offset -30 puts item 4 first, shifted 30 pixels left.
	if (listView != null)
	    listView.setSelectionFromOffset(widgetGroup.index, widgetGroup.offset);
	return convertView;
    }

    
    private WidgetShareClickListener getShareClickListener() {
	if (shareClickListener == null)
	    shareClickListener = new WidgetShareClickListener(this);
	return shareClickListener;
    }

    @Override
    public void onScrollStateChanged(TwoWayView view, int scrollState) {
	// remember the first visible item and its left offset to restore the carousel position
	if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	    // The offset is the first child's left edge, negative when that child is partly off
	    // screen, and 0 when there are no children.
	    int i = view.getFirstVisiblePosition();
	    View v = view.getChildAt(0);
	    int left = (v == null) ? 0 : v.getLeft();
	    widgetGroup.index = i;
	    widgetGroup.offset = left;
	}
    }

    /**
     * Left empty because the position is saved only on scroll state changes.
     */
    @Override
    public void onScroll(TwoWayView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {

    }

}
