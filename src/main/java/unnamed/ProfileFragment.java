/*
 * Builds the profile screen. onCreateView inflates one root view and attaches a click listener to
 * each row; most listeners are small classes that call back into this fragment or start an
 * activity. The user name, avatar and login/logout row depend on login state, so onResume and
 * refreshUserInfo bind them again against the kept rootView. sendFeedback and rateApp check that
 * some activity can handle their intent before starting it, and show a toast otherwise. The
 * fragment registers itself in HomeScreen's fragments map under key 3.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;
import com.tortador.instorz.UserInfoManager;
import com.tortador.viewutils.IconTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ProfileFragment extends Fragment {
    private Instorzapp app;

    private LayoutInflater inflater;

    private TextView usernameView;

    private ImageView avatarView;
    /**
     * Kept from onCreateView so onResume and refreshUserInfo can rebind; it is null before the
     * view exists.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	app = (Instorzapp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	this.inflater = inflater;
	this.rootView = this.inflater.inflate(R.layout.homemefragment, null);
	bindFeedback(rootView);
	bindRateUs(rootView);
	bindSavedOffers(rootView);
	bindRecentOffers(rootView);
	bindFavStores(rootView);
	bindLoginAction(rootView);
	bindUserInfo(rootView);
	bindAboutUs(rootView);
	bindShareApp(rootView);
	bindEditProfile(rootView);
	bindFavCategories(rootView);
	return rootView;
    }

    @Override
    public void onStart() {
	super.onStart();
	((HomeScreen) getActivity()).fragments.put(3, this);
    }

    @Override
    public void onStop() {
	super.onStop();
    }

    @Override
    public void onResume() {
	super.onResume();
	((HomeScreen) getActivity()).fragments.put(3, this);
	bindUserInfo(rootView);
	bindLoginAction(rootView);
    }

    private void bindAboutUs(View rootView) {
	LinearLayout aboutUs = (LinearLayout) rootView
		.findViewById(R.id.aboutus_container);
	aboutUs.setOnClickListener(new AboutUsClickListener(this));
    }

    private void bindUserInfo(View rootView) {
	usernameView = (TextView) rootView.findViewById(R.id.username);
	avatarView = ((ImageView) rootView.findViewById(R.id.fbuserimage));
	// The session result picks the name source: profile names when the session is open, otherwise
	// a stored user name, otherwise "Guest".
	boolean fbsessionOpen = ((HomeScreen) getActivity())
		.getFacebookHelper().ensureSessionOpen(false);
	if (fbsessionOpen) {
	    UserInfoManager infoManager = Instorzapp.userInfoManager;
	    String fbfname = infoManager.getFbFirstname();
	    String fblname = infoManager.getFbLastname();
	    infoManager.getFbUsername();
	    // The name is the first name plus " " and the last name, so first "A" and last "B" give "A
	    // B". If both are null, the text view is left unchanged.
	    String userName = "";
	    if (fbfname != null)
		userName += fbfname;
	    if (fblname != null)
		userName += " " + fblname;
	    if (userName.length() > 0)
		usernameView.setText(userName);
	    String fbProfileId = infoManager.getFbId();
	    if (fbProfileId != null) {		
		// The avatar is cropped to an oval by this transformation and loaded from the Graph
		// picture endpoint for the stored profile id.
		Transformation transformation = new RoundedImageTransformBuilder().setBorderWidth(
		        0.0F).setCornerRadius(4.0F).setScaleType(ImageView.ScaleType.FIT_XY).setOval(true).build();
		Picasso.with(getActivity())
		.load("https://graph.facebook.com/" + fbProfileId + "/picture")
		.transform(transformation)
		.into(avatarView);
	    }
	} else if (app.userPreferences != null
		&& app.userPreferences.userName != null)
	    usernameView.setText(app.userPreferences.userName);
	else
	    usernameView.setText("Guest");
    }

    private void bindRateUs(View rootView) {
	LinearLayout rateUs = (LinearLayout) rootView
		.findViewById(R.id.rateus_container);
	rateUs.setOnClickListener(new RateClickListener(this));
    }

    private void bindFeedback(View rootView) {
	LinearLayout feedbackButton = (LinearLayout) rootView
		.findViewById(R.id.feedback_container);
	feedbackButton.setOnClickListener(new FeedbackClickListener(this));
    }

    private void bindFavStores(View rootView) {
	LinearLayout favStoreButton = (LinearLayout) rootView
		.findViewById(R.id.fav_store_container);
	favStoreButton.setOnClickListener(new FavoriteStoreClickListener(this));
    }

    private void bindSavedOffers(View rootView) {
	LinearLayout savedOffersButton = (LinearLayout) rootView
		.findViewById(R.id.saved_offr_container);
	savedOffersButton.setOnClickListener(new SavedOfferClickListener(this));
    }

    private void bindRecentOffers(View rootView) {
	LinearLayout recentOffersButton = (LinearLayout) rootView
		.findViewById(R.id.recent_offr_container);
	recentOffersButton.setOnClickListener(new RecentViewedClickListener(this));
    }

    private void bindLoginAction(View rootView) {
	LinearLayout loginActionButton = (LinearLayout) rootView
		.findViewById(R.id.login_action_container);
	IconTextView loginActionIcon = (IconTextView) rootView
		.findViewById(R.id.signout_icon);
	// The login row is chosen by whether a profile id is stored, not by session state. A non-blank
	// id gives logout; otherwise it gives connect with LoginClickListener.
	String fbId = Instorzapp.userInfoManager.getFbId();
	TextView loginActionText = (TextView) rootView
		.findViewById(R.id.login_action_text);
	if (ValidationUtils.isNotBlank(fbId)) {
	    loginActionText.setText(R.string.logout);
	    loginActionIcon.setText(getResources().getString(
		    R.string.sign_out_icon));
	    loginActionButton.setOnClickListener(new LogoutClickListener(this));
	} else {
	    loginActionIcon.setText(getResources().getString(
		    R.string.connect_icon));
	    loginActionText.setText(R.string.fb_login);
	    loginActionButton.setOnClickListener(new LoginClickListener(this));
	}
    }

    protected void sendFeedback() {
	String body = buildDeviceInfo();
	// ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the recipient,
	// subject and prefilled body go in extras.
	Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
	sendIntent.setData(Uri.parse("mailto:"));
	sendIntent.putExtra(Intent.EXTRA_EMAIL,
		new String[] { "contact@shopapp.example" });
	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback] Shopapp App Feedback");
	sendIntent.putExtra(Intent.EXTRA_TEXT, body);
	// resolveActivity returns null when no app can handle the intent, so startActivity is called
	// only when it can succeed.
	if (sendIntent.resolveActivity(app.getPackageManager()) != null)
	    startActivity(sendIntent);
	else {
	    Toast.makeText(app, "No Email app found", Toast.LENGTH_LONG).show();
	}
    }

    /**
     * Each value is read in its own try block, so a failure reading one still keeps the others.
     * The text ends with a "Feedback:" heading under which the user types.
     */
    private String buildDeviceInfo() {
	StringBuilder builder = new StringBuilder();
	try {
	    String version = "2.5";
	    builder.append("AppVersion: ").append(version).append("\n");
	} catch (Exception ex) {
	}
	try {
	    String osVersion = android.os.Build.VERSION.RELEASE;
	    builder.append("OSVersion: ").append(osVersion).append("\n");
	} catch (Exception ex) {
	}
	try {
	    int sdkversion = android.os.Build.VERSION.SDK_INT;
	    builder.append("Android SDK Version: ").append(sdkversion)
		    .append("\n");
	} catch (Exception ex) {
	}
	try {
	    String deviceName = android.os.Build.MANUFACTURER;
	    String devicemodel = android.os.Build.MODEL;
	    builder.append("Device: ").append(deviceName).append(" ")
		    .append(devicemodel).append("\n");
	} catch (Exception ex) {
	}
	builder.append("\nFeedback: \n");
	return builder.toString();
    }

    protected void rateApp() {
	Intent goToMarket = new Intent(Intent.ACTION_VIEW);
	// Tries the store URI first, then the short link in any app that can view it, and shows a
	// toast only if neither resolves.
	goToMarket.setData(ShareUris.getMarketUri());
	if (goToMarket.resolveActivity(app.getPackageManager()) != null)
	    startActivity(goToMarket);
	else {
	    goToMarket.setData(ShareUris.getShortLink());
	    if (goToMarket.resolveActivity(app.getPackageManager()) != null)
		startActivity(goToMarket);
	    else
		Toast.makeText(app, "Google Play app not found",
			Toast.LENGTH_LONG).show();
	}
    }

    public void bindShareApp(View root) {
	root.findViewById(R.id.shareapp_container).setOnClickListener(
		new ShareAppClickListener(this));
    }

    public void bindEditProfile(View root) {
	root.findViewById(R.id.edit_profile_container).setOnClickListener(
		new EditProfileClickListener(this));
    }

    private void bindFavCategories(View root) {
	root.findViewById(R.id.fav_category_container).setOnClickListener(
		new PreferenceClickListener(this));
    }

    /**
     * Rebinds only the name and avatar; the login row is refreshed in onResume.
     */
    public void refreshUserInfo() {
	bindUserInfo(rootView);
    }

}
