/*
 * Feeds a store page list: one header row with the store's image, name, locality and follow, call
 * and info controls, one row per offer snippet, and a closing detail row with contacts, address,
 * categories, hours and a map. Every method reads the activity's current store page through
 * StoreDetailActivity.getStorePage instead of keeping a copy. getItemViewType maps positions to
 * the three row types. getView inflates a layout and holder for a new row, or takes the holder
 * back from a recycled view's tag, then binds the page data. Clicks go to listeners supplied by
 * the activity.
 */
package unnamed;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.data.OfferSnippet;
import com.tortador.instorz.R;
import com.tortador.instorz.StoreDetailActivity;
import com.tortador.viewutils.IconTextView;
import com.squareup.picasso.Picasso;

public class StoreDetailAdapter extends BaseAdapter
{
    /**
     * The adapter's only state: it gives access to the store page, the layout inflater, resources
     * and click listeners.
     */
    final StoreDetailActivity activity;

    public StoreDetailAdapter(StoreDetailActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns 0 while no store page is loaded, so the list is empty; otherwise it returns the
     * number of snippets plus two. For example, 3 snippets give 5 rows (header 0, offers 1 to 3,
     * detail 4), and null snippets still give 2 rows.
     */
    public int getCount()
    {
        int count = 0;
        if (StoreDetailActivity.getStorePage(this.activity) != null)
        {
            if (StoreDetailActivity.getStorePage(this.activity).getOfferSnippets() != null)
                count = StoreDetailActivity.getStorePage(this.activity).getOfferSnippets().size();
            // header row and store detail row around the offers
            count += 2;
        }
        return count;
    }

    /**
     * Returns the store page for both the header and the detail row, and the snippet at position
     * minus 1 for an offer row, so position 1 yields snippet 0. Returns null for an offer row when
     * the page or its snippet list is missing.
     */
    public Object getItem(int position)
    {
        Object item = null;
        switch (getItemViewType(position))
        {
        case 0:
            item = StoreDetailActivity.getStorePage(this.activity);
            break;
        case 1:
            if ((StoreDetailActivity.getStorePage(this.activity) != null) && (StoreDetailActivity.getStorePage(this.activity).getOfferSnippets() != null))
                item = StoreDetailActivity.getStorePage(this.activity).getOfferSnippets().get(position - 1);
            break;
        case 2:
            item = StoreDetailActivity.getStorePage(this.activity);
            break;
        default:
            break;
        }
        return item;
    }

    /**
     * Position 0 is tested first, so the header takes precedence over the last-row test, and the
     * last row is always the detail row. With 2 rows, position 1 is the detail row and no offer
     * type appears.
     */
    public int getItemViewType(int position)
    {
        if (position == 0)
            return 0;
        if (position == -1 + getCount())
            return 2;
        return 1;
    }

    /**
     * Must match the three values returned by getItemViewType, so ListView hands a recycled view
     * only to a row of the same type and the tag casts in getView hold.
     */
    public int getViewTypeCount()
    {
        return 3;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only the offer branches assign offerHolder, so it needs a starting value; every branch
        // assigns the other two holders.
        OfferViewHolder offerHolder = null;
        HeaderViewHolder headerHolder;
        DetailViewHolder detailHolder;
        // A null convertView means no recycled view is available, so a layout and holder are built
        // for the row type; otherwise the holder is read back from the view's tag.
        if (convertView == null)
        {
            if (getItemViewType(position) == 0)
            {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.store_main_page_header, parent, false);
                headerHolder = new HeaderViewHolder(this);
                headerHolder.storeTitle = ((TextView)convertView.findViewById(R.id.store_title));
                headerHolder.storeAddress = ((TextView)convertView.findViewById(R.id.store_address));
                headerHolder.storeDesc = ((TextView)convertView.findViewById(R.id.store_desc));
                headerHolder.numOffers = ((TextView)convertView.findViewById(R.id.num_offers));
                headerHolder.offersText = ((TextView)convertView.findViewById(R.id.store_offers_text));
                headerHolder.storeDistance = ((TextView)convertView.findViewById(R.id.store_distance));
                headerHolder.directionRoot = ((RelativeLayout)convertView.findViewById(R.id.store_direction_root));
                headerHolder.followRoot = ((RelativeLayout)convertView.findViewById(R.id.follow_root));
                headerHolder.followContainer = ((RelativeLayout)convertView.findViewById(R.id.store_follow_container));
                headerHolder.followers = ((TextView)convertView.findViewById(R.id.store_followers));
                headerHolder.followIcon = ((IconTextView)convertView.findViewById(R.id.store_follow_icon));
                headerHolder.backgroundImage = ((ImageView)convertView.findViewById(R.id.store_bkg_image));
                // Each header inflation stores the info and call buttons on the activity,
                // replacing any earlier references, and attaches their listeners. The call
                // listener reads phone numbers through a StoreContactsSource over this adapter.
                StoreDetailActivity.setInfoButton(this.activity, (RelativeLayout)convertView.findViewById(R.id.info_button));
                StoreDetailActivity.getInfoButton(this.activity).setOnClickListener(new MoreOffersClickListener(this.activity));
                StoreDetailActivity.setCallButton(this.activity, (RelativeLayout)convertView.findViewById(R.id.store_call_button));
                StoreDetailActivity.getCallButton(this.activity).setOnClickListener(new CallButtonClickListener(this.activity, new StoreContactsSource(this)));
                headerHolder.directionRoot.setOnClickListener(this.activity.getDirectionsListener());
                headerHolder.followRoot.setOnClickListener(StoreDetailActivity.getFollowListener(this.activity));
                convertView.setTag(headerHolder);
                // followRoot carries the holder as its tag, so the follow listener, given the
                // clicked view, can reach the header's other views.
                headerHolder.followRoot.setTag(headerHolder);
                detailHolder = null;
            }
            else if (getItemViewType(position) == 2)
            {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.store_only_detail, parent, false);
                detailHolder = new DetailViewHolder(this);
                detailHolder.allOffersRoot = ((RelativeLayout)convertView.findViewById(R.id.market_all_offer));
                detailHolder.allOfferText = ((TextView)convertView.findViewById(R.id.all_offer_text));
                detailHolder.contactsText = ((TextView)convertView.findViewById(R.id.contacts_text));
                detailHolder.addressText = ((TextView)convertView.findViewById(R.id.address_text));
                detailHolder.openingHours = ((TextView)convertView.findViewById(R.id.opening_hours));
                detailHolder.allOfferLabel = ((TextView)convertView.findViewById(R.id.all_offer_text));
                detailHolder.categoryRoot = ((RelativeLayout)convertView.findViewById(R.id.store_category_root));
                detailHolder.categoriesText = ((TextView)convertView.findViewById(R.id.store_categories));
                detailHolder.contactRoot = ((RelativeLayout)convertView.findViewById(R.id.all_contact_root));
                detailHolder.addressRoot = ((RelativeLayout)convertView.findViewById(R.id.store_address_root));
                detailHolder.mapImage = ((ImageView)convertView.findViewById(R.id.storemap));
                // The map image opens directions with the same listener as the header's direction
                // control.
                detailHolder.mapImage.setOnClickListener(this.activity.getDirectionsListener());
                detailHolder.mapDistance = ((TextView)convertView.findViewById(R.id.mapdistance));
                convertView.setTag(detailHolder);
                headerHolder = null;
            }
            else
            {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.store_offer_snippet, parent, false);
                offerHolder = new OfferViewHolder(this);
                offerHolder.titleText = ((TextView)convertView.findViewById(R.id.offer_snap_title));
                offerHolder.descText = ((TextView)convertView.findViewById(R.id.offer_desc));
                offerHolder.validityText = ((TextView)convertView.findViewById(R.id.offer_validity));
                offerHolder.bookmarkIcon = ((TextView)convertView.findViewById(R.id.bookmark_icon));
                offerHolder.bookmarkContainer = ((RelativeLayout)convertView.findViewById(R.id.bookmark_container));
                // The save and open listeners are attached once at inflation; row-specific data
                // reaches them through tags: the row view's tag is its OfferViewHolder, and the
                // bookmark container's tag is set while binding.
                offerHolder.bookmarkContainer.setOnClickListener(this.activity.getOfferSaveListener());
                convertView.setTag(offerHolder);
                convertView.setOnClickListener(this.activity.getOfferOpenListener());
                detailHolder = null;
                headerHolder = null;
            }
        }
        else if (getItemViewType(position) == 0)
        {
            // These casts rely on ListView recycling a view only into a row of the same type.
            headerHolder = (HeaderViewHolder)convertView.getTag();
            detailHolder = null;
        }
        else if (getItemViewType(position) == 2)
        {
            detailHolder = (DetailViewHolder)convertView.getTag();
            headerHolder = null;
        }
        else
        {
            offerHolder = (OfferViewHolder)convertView.getTag();
            headerHolder = null;
            detailHolder = null;
        }
        // Binding runs for both new and recycled views, so every value that varies by store or
        // offer is set here, not at inflation.
        if (getItemViewType(position) == 0)
        {
            // Header binding assumes a non-null store page, which holds because getCount returns 0
            // without one. The image URL is AppConfig.cdnUrl followed by the page's image path,
            // and Picasso shows default_instorz if the load fails.
            Picasso.with(this.activity).load(AppConfig.cdnUrl + StoreDetailActivity.getStorePage(this.activity).getImagePath()).error(R.drawable.default_instorz).into(headerHolder.backgroundImage);
            headerHolder.storeTitle.setText(StoreDetailActivity.getStorePage(this.activity).getStoreName());
            // The store name is also written to the activity's action bar text each time the
            // header is bound.
            StoreDetailActivity.getActionBarText(this.activity).setText(StoreDetailActivity.getStorePage(this.activity).getStoreName());
            // With a non-empty shopping area, the locality is underlined along its whole length
            // and opens the shopping area on tap; otherwise it is shown as plain text and no
            // listener is set here.
            if ((StoreDetailActivity.getStorePage(this.activity).getShoppingArea() != null) && (StoreDetailActivity.getStorePage(this.activity).getShoppingArea().length() > 0))
            {
                String displayLocality = StoreDetailActivity.getStorePage(this.activity).getDisplayLocality();
                SpannableString underlined = new SpannableString(displayLocality);
                underlined.setSpan(new UnderlineSpan(), 0, displayLocality.length(), 0);
                headerHolder.storeAddress.setText(underlined);
                headerHolder.storeAddress.setOnClickListener(StoreDetailActivity.getShoppingAreaOpenListener(this.activity));
            }
            else
            {
                headerHolder.storeAddress.setText(StoreDetailActivity.getStorePage(this.activity).getDisplayLocality());
            }
            if (StoreDetailActivity.getStorePage(this.activity).getStoreType() != null)
                headerHolder.storeDesc.setText(StoreDetailActivity.getStorePage(this.activity).getStoreType());
            // "Offers" is set for counts of 0 or greater than 1; for exactly 1 the label keeps its
            // existing text.
            if ((StoreDetailActivity.getStorePage(this.activity).getNumOffers() == 0) || (StoreDetailActivity.getStorePage(this.activity).getNumOffers() > 1))
                headerHolder.offersText.setText("Offers");
            headerHolder.numOffers.setText(StoreDetailActivity.getStorePage(this.activity).getNumOffers() + "");
            headerHolder.storeDistance.setVisibility(View.GONE);
            // The header's offers section is shown only when at least one snippet exists, while
            // the number shown above comes from getNumOffers, not from the snippet list.
            if ((StoreDetailActivity.getStorePage(this.activity).getOfferSnippets() != null) && (StoreDetailActivity.getStorePage(this.activity).getOfferSnippets().size() != 0))
                convertView.findViewById(R.id.offerroot).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.offerroot).setVisibility(View.GONE);
            headerHolder.followers.setVisibility(View.GONE);
            // Only the favorited state is styled here, with the red rounded background and a white
            // follow icon.
            if (StoreDetailActivity.getStorePage(this.activity).isFavorited())
            {
                headerHolder.followContainer.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.rounded_red_icon_bkg));
                headerHolder.followIcon.setTextColor(this.activity.getResources().getColor(R.color.white));
            }
        }
        else if (getItemViewType(position) == 2)
        {
            // The contacts block is hidden when the contacts text is empty.
            if (StoreDetailActivity.getStorePage(this.activity).getDisplayContacts().length() > 0)
            {
                detailHolder.contactRoot.setVisibility(View.VISIBLE);
                detailHolder.contactsText.setText(StoreDetailActivity.getStorePage(this.activity).getDisplayContacts());
            }
            else
            {
                detailHolder.contactRoot.setVisibility(View.GONE);
            }
            detailHolder.addressText.setText(StoreDetailActivity.getStorePage(this.activity).getFullAddress() == null ? "" : StoreDetailActivity.getStorePage(this.activity).getFullAddress());
            String allStoresDisplay = StoreDetailActivity.getStorePage(this.activity).getAllStoresDisplay();
            // The all-stores entry appears only when a display string exists, and it opens the
            // shopping area with the same listener as the header locality.
            if (allStoresDisplay == null)
            {
                detailHolder.allOffersRoot.setVisibility(View.GONE);
            }
            else
            {
                detailHolder.allOffersRoot.setVisibility(View.VISIBLE);
                detailHolder.allOfferText.setText(allStoresDisplay);
                detailHolder.allOffersRoot.setOnClickListener(StoreDetailActivity.getShoppingAreaOpenListener(this.activity));
            }
            // Categories appear only for a non-empty category list; the text shown comes from
            // getDisplayCategories, not from the list itself.
            if ((StoreDetailActivity.getStorePage(this.activity).getCategory() != null) && (StoreDetailActivity.getStorePage(this.activity).getCategory().size() != 0))
            {
                detailHolder.categoryRoot.setVisibility(View.VISIBLE);
                detailHolder.categoriesText.setText(StoreDetailActivity.getStorePage(this.activity).getDisplayCategories());
            }
            else
            {
                detailHolder.categoryRoot.setVisibility(View.GONE);
            }
            // Opening hours are set only when the timings text is longer than 5 characters: a
            // 5-character value is skipped and a 6-character one is shown.
            if ((StoreDetailActivity.getStorePage(this.activity).getTimings() != null) && (StoreDetailActivity.getStorePage(this.activity).getTimings().length() > 5))
            {
                detailHolder.openingHours.setText(StoreDetailActivity.getStorePage(this.activity).getTimings());
            }
            // The map image is loaded from the URL the activity builds, with no error drawable.
            Picasso.with(this.activity).load(this.activity.buildMapUrl()).into(detailHolder.mapImage);
            // The distance is shown only when its text is non-empty and the app reports location
            // as enabled; if either test fails, the distance view is hidden.
            if ((StoreDetailActivity.getStorePage(this.activity).getDisplayDistance().length() > 0) && (StoreDetailActivity.getApp(this.activity).isLocationEnabled()))
            {
                detailHolder.mapDistance.setText(StoreDetailActivity.getStorePage(this.activity).getDisplayDistance());
                detailHolder.mapDistance.setVisibility(View.VISIBLE);
            }
            else
            {
                detailHolder.mapDistance.setVisibility(View.GONE);
            }
        }
        else
        {
            // Offer rows start one after the header, so position minus 1 is the snippet index;
            // position 1 maps to snippet 0. The index and offer id are stored on the holder for
            // the listeners.
            offerHolder.position = (position - 1);
            OfferSnippet snippet = StoreDetailActivity.getStorePage(this.activity).getOfferSnippets().get(position - 1);
            offerHolder.offerId = snippet.getId();
            offerHolder.titleText.setText(snippet.getOfferTitle());
            offerHolder.descText.setText(snippet.getOfferDesc());
            offerHolder.validityText.setText(snippet.getValidTillDisplay());
            // The bookmark container carries the holder, so the save listener can read this row's
            // offer id and index.
            offerHolder.bookmarkContainer.setTag(offerHolder);
            // holder.favorited records what the icon currently shows, so the icon is rewritten
            // only when the snippet's state differs. A new holder starts at false, leaving an
            // unfavorited row's inflated icon unchanged. A recycled holder that was favorited but
            // is now bound to an unfavorited snippet is reset to the thin black heart.
            if (snippet.favorited)
            {
                if (!offerHolder.favorited)
                {
                    offerHolder.bookmarkIcon.setText(this.activity.getResources().getString(R.string.heart_fill));
                    offerHolder.bookmarkIcon.setTextColor(this.activity.getResources().getColor(R.color.instorz_red));
                    offerHolder.favorited = true;
                }
            }
            else if (offerHolder.favorited)
            {
                offerHolder.bookmarkIcon.setText(this.activity.getResources().getString(R.string.heart_thin));
                offerHolder.bookmarkIcon.setTextColor(this.activity.getResources().getColor(R.color.icon_black1));
                offerHolder.favorited = false;
            }
        }
        return convertView;
    }
}
