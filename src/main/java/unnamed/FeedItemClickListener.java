/*
 * Handles a tap on a feed row. It finds the feed from the position in the row's FeedViewHolder tag
 * and, if the feed is unseen, marks it read in memory and in FeedData and switches the background.
 * It then opens the feed through Instorzapp.openFeed with the source label "feed".
 */
package unnamed;

import android.view.View;

import com.tortador.data.FeedView;
import com.tortador.db.FeedData;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;

class FeedItemClickListener implements View.OnClickListener {
    final FeedFragment fragment;

    FeedItemClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	if (v == null)
	    return;
	// Views without a FeedViewHolder tag are ignored, since the position comes only from that tag.
	if (v.getTag() == null || !(v.getTag() instanceof FeedViewHolder))
	    return;
	FeedViewHolder holder = (FeedViewHolder) v.getTag();
	FeedView feed = fragment.feeds.get(holder.position);
	if (!feed.feedStatus) {
	    feed.feedStatus = true;
	    v.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.seen_feed_bkg));
	    FeedData.setFeedAsRead(feed.getFeedId());
	}
	Instorzapp.openFeed(fragment.getActivity(), feed, "feed");
    }
}
