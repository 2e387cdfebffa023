/*
 * Supplies rows for the feed ListView from the feeds list owned by FeedFragment. It reads that
 * list live on every call and keeps no copy, so the fragment must call notifyDataSetChanged after
 * it replaces or edits the list. Each row is a feed_item layout whose child views are cached in a
 * FeedViewHolder stored as the row's tag. That tag is how the single shared FeedItemClickListener
 * finds the position a row currently shows. Images load through Picasso, from either the CDN or
 * the Graph picture endpoint.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.data.FeedType;
import com.tortador.data.FeedView;
import com.tortador.instorz.R;
import com.tortador.viewutils.IconTextView;
import com.squareup.picasso.Picasso;

public class FeedAdapter extends BaseAdapter {
    final FeedFragment fragment;

    public FeedAdapter(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
	// A null list counts as empty, so no rows appear before the fragment's first load fills it.
	return fragment.feeds == null ? 0 : fragment.feeds.size();
    }

    @Override
    public int getViewTypeCount() {
	return 1;
    }

    @Override
    public int getItemViewType(int position) {
	return 0;
    }

    @Override
    public Object getItem(int position) {
	// Returns null instead of throwing for a null list, an empty list or an out-of-range position;
	// for example, position 5 with 3 feeds gives null.
	return fragment.feeds == null ? null : fragment.feeds.size() == 0 ? null
		: position < fragment.feeds.size() ? fragment.feeds.get(position)
			: null;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View rowView = convertView;
	FeedViewHolder holder = null;
	if (rowView == null) {
	    // getItemViewType returns 0 for every position, so every fresh row is built in this
	    // branch.
	    if (getItemViewType(position) == 0) {
		rowView = fragment.inflater.inflate(R.layout.feed_item, parent, false);
		holder = new FeedViewHolder(this);
		holder.position = position;
		holder.image = (ImageView) rowView.findViewById(R.id.feedimage);
		holder.message = (TextView) rowView.findViewById(R.id.feedmessage);
		holder.icon = (IconTextView) rowView.findViewById(R.id.feedicon);
		holder.time = (TextView) rowView.findViewById(R.id.feedtime);
		rowView.setTag(holder);
		// The same lazily created listener is shared by all rows, so it relies on the tag set just
		// above.
		rowView.setOnClickListener(fragment.getFeedClickListener());
	    }
	} else {
	    if (getItemViewType(position) == 0) {
		holder = (FeedViewHolder) rowView.getTag();
		// Recycled rows get their new position here so a later click opens the feed this row now
		// shows, not the one it was first built for.
		holder.position = position;
	    }
	}
	if (getItemViewType(position) == 0) {
	    ImageView image = holder.image;
	    TextView message = holder.message;
	    TextView timestamp = holder.time;
	    FeedView feed = fragment.feeds.get(position);
	    message.setText(feed.getMessage());
	    // feedStatus true means seen. Both backgrounds are set explicitly because a recycled row
	    // would otherwise keep the previous feed's background.
	    if (feed.feedStatus)
		rowView.setBackgroundResource(R.drawable.seen_feed_bkg);
	    else
		rowView.setBackgroundResource(R.drawable.new_feed_bkg);
	    timestamp.setText(feed.getDisplayTime());
	    String imageUrl;
	    if (feed.getImagePath() != null) {
		// Social feed types carry a profile id that becomes a Graph picture URL; other types carry
		// a CDN-relative path, so path "a.png" gives cdnUrl + "a.png".
		if (feed.getType() != FeedType.SOCIAL_FRIEND.getValue() && feed.getType() != FeedType.SOCIAL.getValue()) {
		    imageUrl = AppConfig.cdnUrl + feed.getImagePath();
		} else {
		    imageUrl = "https://graph.facebook.com/" + feed.getImagePath() + "/picture?type=normal";
		}
		Picasso.with(fragment.getActivity()).load(imageUrl).into(image);
	    } else {
		// Feeds without an image path fall back to the CDN logo, so a recycled row never keeps the
		// previous feed's picture.
		imageUrl = AppConfig.cdnUrl + "logos/256x256.png";
		Picasso.with(fragment.getActivity()).load(imageUrl).into(image);
	    }
	}
	return rowView;
    }
}
