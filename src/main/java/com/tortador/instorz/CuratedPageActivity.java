/*
 * Loads one curated page by the id passed in the intent and shows its widget groups in a list. The
 * activity also forwards every lifecycle event to a Facebook UiLifecycleHelper so share dialogs
 * can be presented. onStart sends one tagged request only when nothing is loading and no page is
 * held. The reply comes back through onSuccess or onError, which clear the loading flag, hide the
 * loader and either fill the adapter or show the network error view. onStop cancels the request
 * and clears the flag, so a restart fetches again if no page had arrived. reloadPage swaps the
 * page id on the cached request and fetches again.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.MerchandizedPageRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.MerchandizedPage;
import com.tortador.data.WidgetGroup;
import com.tortador.viewutils.IconTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.CuratedPageBackListener;
import unnamed.CuratedPageRetryListener;
import unnamed.FacebookHandler;
import unnamed.FacebookLoginListener;
import unnamed.CuratedPageSessionCallback;
import unnamed.WidgetGroupAdapter;

public class CuratedPageActivity extends Activity implements ServerResponseListener,
															  FacebookLoginListener {
														  	
	private final String logTag = "CuratedPage";												  	
	private Instorzapp app;
	/**
	 * Tag shared by every fetch, cancel and callback here, so cancelRequest with it stops
	 * whichever page request is pending.
	 */
	private final String requestTag = "curatepagereq";
	private ListView itemList = null;
	private UiLifecycleHelper lifecycleHelper;
	private FacebookHandler facebookHelper;
	private ProgressBar loader = null;
	/**
	 * Null until a successful reply; onStart fetches only while it is null, and reloadPage resets
	 * it.
	 */
	public MerchandizedPage merchandizedPage = null;
	/**
	 * List handed to the adapter at creation; reloadPage clears it and passes it back, while
	 * onSuccess passes the page's own groups instead.
	 */
	private List<WidgetGroup> widgetGroups = new ArrayList<WidgetGroup>();
	private boolean loading = false;
	private View networkErrorRoot;
	private ActionBar actionBar;
	private Button retryButton;
	private TextView errorMessage;
	private String pageId = "";
	/**
	 * Intent referrer with "|curatedpage" appended and applied to the loaded page's widget clicks,
	 * e.g. "home" becomes "home|curatedpage".
	 */
	private String widgetClickRef = "unknwon";
	/**
	 * Referrer without the suffix, sent as the request's ref.
	 */
	private String startRef = "";
	private Session.StatusCallback sessionCallback = new CuratedPageSessionCallback(this);
	
	/**
	 * Static accessors expose private fields and state to code outside the instance.
	 */
	public static ProgressBar getLoader(CuratedPageActivity activity) {
		return activity.loader;
	}
	
	public static View getErrorRoot(CuratedPageActivity activity) {
		return activity.networkErrorRoot;
	}
	
	public static Instorzapp getApp(CuratedPageActivity activity) {
		return activity.app;
	}
	
	public static void setLoading(CuratedPageActivity activity, boolean status) {
		activity.loading = status;
	}
	
	public static boolean isLoading(CuratedPageActivity activity) {
		return activity.loading;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curated_page);
		// The helper is created here because every later lifecycle override forwards to it.
		lifecycleHelper = new UiLifecycleHelper(this, sessionCallback);
		lifecycleHelper.onCreate(savedInstanceState);
		facebookHelper = new FacebookHandler(this);
		pageId = getIntent().getStringExtra("curatedpageid");
		widgetClickRef = getIntent().getStringExtra("startref");
		
		// A missing referrer gets a placeholder before the suffix is appended, so both refs are
		// never null.
		if(widgetClickRef == null) {
			widgetClickRef = "unknwon";
		}
		
		startRef = widgetClickRef;
		widgetClickRef = widgetClickRef + "|curatedpage";
		app = (Instorzapp) getApplication();
		loader = (ProgressBar) this.findViewById(R.id.loaderprogressbar);
		networkErrorRoot = this.findViewById(R.id.network_error_root);
		itemList = (ListView)this.findViewById(R.id.collection_list);
		// The adapter is set before any reply, so onSuccess and reloadPage can fetch it back from
		// the list and cast it.
		WidgetGroupAdapter adapter = new WidgetGroupAdapter(this, widgetGroups, facebookHelper);
		itemList.setAdapter(adapter);
		bindErrorView(networkErrorRoot);
		setupActionBar();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The guard stops a second request while one is pending and skips refetching when a page
		// is already held, e.g. after returning from another screen.
		if(!loading && merchandizedPage == null) {
			loading = true;
			MerchandizedPageRequest pageRequest = buildPageRequest();
			CancelableCallback<MerchandizedPage> callback = new CancelableCallback<MerchandizedPage>(this, requestTag);
			app.getRequestWrapper().getCuratedMerchandized(pageRequest, requestTag, callback);
		}
	}
	
	@Override
	protected void onStop() {
		// Cancelling and clearing the flag together lets the next onStart send a fresh request.
		app.getRequestWrapper().cancelRequest(requestTag);
		loading = false;
		super.onStop();
		lifecycleHelper.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		lifecycleHelper.onResume();
		AppEventsLogger.activateApp(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    lifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onError(InstorzServerError error) {
		// The error view with its retry button replaces the loader; merchandizedPage stays as it
		// was.
		app.getRequestWrapper().cancelRequest(requestTag);
		loading = false;
		networkErrorRoot.setVisibility(View.VISIBLE);
		loader.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(Object response, InstorzServerResponse serverResponse) {
		app.getRequestWrapper().cancelRequest(requestTag);
		loading = false;
		networkErrorRoot.setVisibility(View.GONE);
		loader.setVisibility(View.GONE);

		// A null reply hides the loader but keeps whatever groups the adapter already shows.
		if(response != null) {
			merchandizedPage = (MerchandizedPage)response;
			// The widget click refs are set on the page before its groups reach the adapter.
			merchandizedPage.setWidgetClickRefs(widgetClickRef);
			((WidgetGroupAdapter)itemList.getAdapter()).setGroups(merchandizedPage.widgetGroups);
		}
	}
	
	/**
	 * The error view starts hidden and is shown only by onError; its retry button goes to
	 * CuratedPageRetryListener.
	 */
	private void bindErrorView(View view) {
		retryButton = (Button)view.findViewById(R.id.retry_button);
		errorMessage = (TextView)view.findViewById(R.id.internet_error_msg);
		view.setVisibility(View.GONE);
		retryButton.setOnClickListener(new CuratedPageRetryListener(this));
	}
							  
	public void setupActionBar() {
		View actionBarLayout;
		
		actionBar = getActionBar();
		app.configureActionBar(actionBar);
	
		actionBarLayout = getLayoutInflater().inflate(R.layout.homescreen_actionbar, null);
		actionBarLayout.findViewById(R.id.recentview_icon).setVisibility(View.GONE);
		actionBarLayout.findViewById(R.id.savedoffer_icon).setVisibility(View.GONE);
		actionBarLayout.findViewById(R.id.activity_action_container).setOnClickListener(
															new CuratedPageBackListener(this));
		((IconTextView)actionBarLayout.findViewById(R.id.activity_action_icon)).
															setText(R.string.back_thin);
		actionBar.setCustomView(actionBarLayout);
	}
	  
	/**
	 * Static bridge that lets the session callback reach the private handler.
	 */
	public static void onSessionStateChange(CuratedPageActivity activity, 
			Session session, SessionState state, Exception exception) {
		activity.handleSessionState(session, state, exception);
	}

	private void handleSessionState(Session session, SessionState state, Exception exception) {
		if(state.isOpened()) {
			Log.i(logTag, "Logged in...");
		}
	}
	
	@Override
	public void onUserLoaded(GraphUser user) {
		
	}

	@Override
	public void onLoginFailed() {
		
	}

	@Override
	public void onLogout() {
		
	}

	/**
	 * Builds a share dialog from the bundle, falling back to fixed defaults for link, picture and
	 * caption and to an empty description. The helper tracks the pending call so its result is
	 * handled through onActivityResult.
	 */
	@Override
	public void onSessionOpened(Bundle data) {
		FacebookDialog.ShareDialogBuilder builder = 
				new FacebookDialog.ShareDialogBuilder(this);
		
		builder.setLink(data.getString("link", "http://android.shopville.example"));
		builder.setPicture(data.getString("picture", 
				AppConfig.cdnUrl + "shopville-images/logos/256x256.png"));
		builder.setCaption(data.getString("title", "Shopville: Offers & Discounts"));
		builder.setDescription(data.getString("desc", ""));
		
		FacebookDialog shareDialog = builder.build();
		lifecycleHelper.trackPendingDialogCall(shareDialog.present());
	}
	
	public static MerchandizedPageRequest getPageRequest(CuratedPageActivity activity) {
		return activity.buildPageRequest();
	}
	
	/**
	 * Cached request; it is built once and then reused by every fetch and by reloadPage.
	 */
	private MerchandizedPageRequest pageRequest = null;
	
	/**
	 * Location and user id are read only on the first call, so later requests reuse those values;
	 * a non-null lastKnownLocation is required then.
	 */
	private MerchandizedPageRequest buildPageRequest() {
		if(pageRequest == null) {
			pageRequest = new MerchandizedPageRequest();
			pageRequest.setUserId(Instorzapp.getUserId());
			pageRequest.pageId = pageId;
			pageRequest.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
			pageRequest.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
			pageRequest.setRef(startRef);
		}
		return pageRequest;
	}
	
	/**
	 * Clears the shown groups, shows the loader and marks loading before cancelling any pending
	 * request and sending one for the new id.
	 */
	public void reloadPage(String id) {
		pageId = id;
		// The id is set on the cached request too, because buildPageRequest does not rebuild it
		// once it exists.
		buildPageRequest().pageId = id;
		widgetGroups.clear();
		((WidgetGroupAdapter)itemList.getAdapter()).setGroups(widgetGroups);
		networkErrorRoot.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
		merchandizedPage = null;
		loading = true;
		app.getRequestWrapper().cancelRequest(requestTag);
		CancelableCallback<MerchandizedPage> callback = new CancelableCallback<MerchandizedPage>(this, requestTag);
		app.getRequestWrapper().getCuratedMerchandized(buildPageRequest(), requestTag, callback);
	}
}
