/*
 * List adapter that renders each WidgetGroup as a row laid out by its viewType: 1 shows a
 * horizontal carousel, 2 an auto-scrolling pager with dot indicators, and 3 an expanded grid. Row
 * views are recycled through a GroupViewHolder stored as the view tag. Carousel and grid adapters
 * are created once per row view and then rebound to the current group, while the pager gets a new
 * FactoryPagerAdapter on every bind. The title header and subscript are shown or hidden per group
 * after the type-specific part.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.data.WidgetGroup;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;
import com.tortador.viewutils.ExpandedGridView;
import com.tortador.viewutils.InstorzScrollViewPager;
import com.tortador.viewutils.TwoWayView;

import java.util.ArrayList;
import java.util.List;

public class WidgetGroupAdapter extends BaseAdapter
{
	private Activity		activity;
	/**
	 * Stored by reference and may be null, which getCount treats as zero rows.
	 */
	private List<WidgetGroup> groups 			= new ArrayList<WidgetGroup>();
	private LayoutInflater	inflater;
	private FacebookHandler	listener;
	/**
	 * Read once from the application object at construction and used only for the pager's right
	 * padding.
	 */
	private int				screenWidth 	= 0;

	public WidgetGroupAdapter(Activity a, List<WidgetGroup> lst, FacebookHandler listener)
	{
		this.activity = a;
		this.listener = listener;
		groups = lst;
		inflater = activity.getLayoutInflater();
		screenWidth = ((Instorzapp) a.getApplication()).screenWidth;
		
	}

	public void setGroups(List<WidgetGroup> groups)
	{
		this.groups = groups;
		// Makes the list rebind its visible rows by calling getView again.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position)
	{
		return groups.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WidgetGroup group = groups.get(position);
		GroupViewHolder item;
		// A new row looks up its children once and caches them in the holder; a recycled row
		// reuses the holder taken from its tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.homegroupwidget, parent, false);
			item = new GroupViewHolder(this);
			item.header = convertView.findViewById(R.id.group_hdr);
			item.title = (TextView) convertView.findViewById(R.id.grouptitle);
			item.subscript = (TextView) convertView.findViewById(R.id.subscript);
			item.moreButton = (Button) convertView.findViewById(R.id.morebutton);
			
			item.pager = (InstorzScrollViewPager) convertView.findViewById(R.id.group_pager);
			item.pagerDots = (LinearLayout) convertView.findViewById(R.id.pager_dots);
	
			// Set once per row view with the group bound at creation; rebinding the row to another
			// group does not replace this listener.
			item.pager.setOnPageChangeListener(new GroupPageChangeListener(this, group, item));
			
			item.carousel = (TwoWayView) convertView.findViewById(R.id.mTwoWayView);
			item.carousel.snapEnabled = false;
			item.carousel.setItemMargin(5);
			
			item.pagerRoot = convertView.findViewById(R.id.pager_root);
			item.grid = (ExpandedGridView) convertView.findViewById(R.id.group_grid);
			convertView.setTag(item);
		}
		else
			item = (GroupViewHolder) convertView.getTag();

		// carousel
		if (group.viewType == 1)
		{
			// Every branch sets the visibility of all three containers, because a recycled row may
			// have shown a different type.
			item.pagerRoot.setVisibility(View.GONE);
			item.carousel.setVisibility(View.VISIBLE);
			item.grid.setVisibility(View.GONE);

			if (group.moreButton == null)
				item.moreButton.setVisibility(View.GONE);
			else
			{
				item.moreButton.setVisibility(View.VISIBLE);
				// Replaced on each bind so a recycled button acts for the current group.
				item.moreButton.setOnClickListener(group.moreButton.getWidgetClickListener(activity));
			}

			// The adapter is made once per carousel; later binds reuse it, and setData swaps in
			// the current group and carousel.
			if (item.carousel.getAdapter() == null)
				item.carousel.setAdapter(new WidgetCarouselAdapter(group, activity, listener, item.carousel));
			((WidgetCarouselAdapter) item.carousel.getAdapter()).setData(group, item.carousel);

		}
		// paged, one widget per page
		else if (group.viewType == 2)
		{
			item.pagerRoot.setVisibility(View.VISIBLE);
			item.carousel.setVisibility(View.GONE);
			item.grid.setVisibility(View.GONE);
			item.moreButton.setVisibility(View.GONE);

			// The dots are rebuilt on every bind, one per widget.
			if (group.viewType == 2) addPagerDots(item.pagerDots, group.widgetList.size());

			// Pager configuration and the auto-scroll start run only when the row view receives
			// its first adapter; the pages are rebuilt for the current group on every bind.
			if (item.pager.getAdapter() == null)
			{
				// Keeps one page on each side of the current page alive.
				item.pager.setOffscreenPageLimit(1);
				item.pager.setPageMargin(5);
				item.pager.setClipToPadding(false);
				// The right padding is screenWidth / 40 pixels; for example, 800 gives 20.
				// With clipToPadding off, the next page shows in that gap.
				item.pager.setPadding(0, 0, screenWidth / 40, 0);
				item.pager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
				item.pager.requestDisallowInterceptTouchEvent(true);

				item.pager.startAutoScrollAfter(4000);
			}
			// A new adapter sized to this group's widget list replaces the pages the recycled row
			// had; its factory builds each page view from the group and the activity.
			item.pager.setAdapter(new FactoryPagerAdapter(group.widgetList.size(),
					new CarouselItemFactory(group, activity)));

		}
		// grid
		else if (group.viewType == 3)
		{
			item.pagerRoot.setVisibility(View.GONE);
			item.carousel.setVisibility(View.GONE);
			item.grid.setVisibility(View.VISIBLE);

			if (group.moreButton == null)
				item.moreButton.setVisibility(View.GONE);
			else
			{
				item.moreButton.setVisibility(View.VISIBLE);
				item.moreButton.setOnClickListener(group.moreButton.getWidgetClickListener(activity));
			}

			// Created once per grid and then pointed at the current group.
			if (item.grid.getAdapter() == null)
				item.grid.setAdapter(new WidgetGridAdapter(group, activity));
			((WidgetGridAdapter) item.grid.getAdapter()).setWidgetGroup(group);
		}

		// A null title hides the whole header, but any non-null title, even an empty one, shows
		// it.
		if (group.title != null)
		{
			item.title.setText(group.title);
			item.header.setVisibility(View.VISIBLE);
		}
		else
			item.header.setVisibility(View.GONE);

		// Unlike the title, the subscript needs text that is both non-null and non-empty.
		if (group.subScript != null && group.subScript.length() > 0)
		{
			item.subscript.setText(group.subScript);
			item.subscript.setVisibility(View.VISIBLE);
		}
		else
			item.subscript.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Clears the layout and adds one ImageView per page, with only the first marked selected; a
	 * length of 0 leaves the layout empty. Each dot gets right padding of the width8 dimension,
	 * truncated to whole pixels.
	 */
	private void addPagerDots(LinearLayout layout, int length)
	{
		layout.removeAllViews();

		for (int i = 0; i < length; i++)
		{
			ImageView imageView = new ImageView(activity.getApplicationContext());

			if (i == 0) imageView.setImageResource(R.drawable.pager_dots_selected);
			else
				imageView.setImageResource(R.drawable.pager_dots_unselected);

			imageView.setPadding(0, 0, (int) activity.getResources().getDimension(R.dimen.width8), 0);
			layout.addView(imageView);
		}

	}
}
