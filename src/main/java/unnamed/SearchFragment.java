/*
 * Builds the home search page and routes its user actions. onCreateView inflates the layout, wires
 * the close button, keyboard action and touch listeners, and attaches a WidgetGroupAdapter over
 * widgetGroups. Typed text goes to HomeScreen.searchSuggestions, and a chosen search leaves
 * through openFilteredSearch or openTextSearch, which hide the keyboard and start HomeSearchResult
 * with extras. showLoading, onWidgetsLoaded, onError and onSuccess switch between the loader, the
 * error panel and the content. The fragment puts itself at key 0 of HomeScreen's fragments map on
 * start and on resume.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.WidgetGroup;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.HomeSearchResult;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;
import com.tortador.viewutils.CustomEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of the home pager. It holds the search bar and the merchandised widget groups, and takes
 * server responses and the EditTextListener callbacks.
 */
public class SearchFragment extends Fragment implements ServerResponseListener, EditTextListener {
    /**
     * Package-private so the search listeners in this package can read the text and switch the
     * cursor.
     */
    CustomEditText searchEditText;
    LinearLayout searchBar;
    private RelativeLayout closeContainer;

    /**
     * Hidden on creation, by showLoading and by onWidgetsLoaded; only onError shows it.
     */
    View networkErrorRoot;

    private Button retryButton;
    private TextView errorMessage;

    /**
     * Set in onCreateView; onWidgetsLoaded reads merchandizedPage from it, so that call needs the
     * view to have been created first.
     */
    Instorzapp app = null;

    private LayoutInflater inflater = null;

    private ListView resultList = null;
    ProgressBar loader = null;

    /**
     * Set to true by onWidgetsLoaded; this class never resets it.
     */
    public boolean widgetsLoaded = false;

    /**
     * The adapter receives this list in onCreateView. onWidgetsLoaded reassigns the field and also
     * calls setGroups, because reassigning the field alone would leave the adapter holding the old
     * list.
     */
    private List<WidgetGroup> widgetGroups = new ArrayList<WidgetGroup>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Create fragment
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (Instorzapp) getActivity().getApplication();
        this.inflater = inflater;

        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = this.inflater.inflate(R.layout.homesearchfragment, null);

        this.networkErrorRoot = view.findViewById(R.id.network_error_root);
        // Must run before onError or showLoading can be called, since those use the views found
        // here.
        initNetworkError(networkErrorRoot);

        searchEditText = (CustomEditText) view.findViewById(R.id.search_tagtext);
        searchEditText.setTypeface(TypefaceLoader.getTypeface(this.getActivity().getApplicationContext(), FontStyle.REGULAR));
        searchBar = (LinearLayout) view.findViewById(R.id.fragment_search_bar);
        closeContainer = (RelativeLayout) searchBar.findViewById(R.id.search_close_container);
        closeContainer.setOnClickListener(new SearchClearListener(this));

        // Runs after searchEditText and searchBar are assigned, because initSearchListeners uses
        // both.
        initSearchListeners();

        resultList = (ListView)view.findViewById(R.id.collection_list);
        // The host activity must be a HomeScreen; the cast throws otherwise.
        resultList.setAdapter(new WidgetGroupAdapter(this.getActivity(), widgetGroups, ((HomeScreen)getActivity()).getFacebookHelper()));

        loader = (ProgressBar)view.findViewById(R.id.loaderprogressbar);

        showHomeHint();

        return view;
    }


    /**
     * Re-registers at key 0 because HomePagerAdapter.destroyItem puts null there.
     * SuggestionClickListener and the fade listeners find this fragment by that key.
     */
    @Override
    public void onStart() {
        // Start fragment
        super.onStart();
        ((HomeScreen) getActivity()).fragments.put(0, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the cursor on every resume; the check skips this when the view hasn't been
        // created.
        if (searchEditText != null)
        searchEditText.setCursorVisible(false);

        ((HomeScreen) getActivity()).fragments.put(0, this);

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Hides the error panel at start and sends retry taps to SearchRetryClickListener.
     */
    private void initNetworkError(View networkErrorRoot){
        retryButton = (Button) networkErrorRoot.findViewById(R.id.retry_button);
        errorMessage = (TextView) networkErrorRoot.findViewById(R.id.internet_error_msg);
        networkErrorRoot.setVisibility(View.GONE);
        retryButton.setOnClickListener(new SearchRetryClickListener(this));
    }


    /**
     * Wires four input paths: text callbacks through the listener field, the keyboard search
     * action, touches on the bar and touches on the field itself.
     */
    public void initSearchListeners() {
        // Registers this fragment as an EditTextListener on the edit text.
        searchEditText.listener = this;
        searchEditText.setOnEditorActionListener(new SearchKeyListener(this));
        searchBar.setOnTouchListener(new SearchBarTouchListener(this));
        searchEditText.setOnTouchListener(new FragmentSearchFocusListener(this));

    }

    /**
     * Shows the keyboard only if focus is granted, but turns the cursor on either way.
     */
    public void focusSearch() {
        if (searchEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        searchEditText.setCursorVisible(true);
    }

    /**
     * Same branch as SearchBarTouchListener: one or more characters queries suggestions with a
     * null second argument, and zero characters shows the defaults. SuggestionClickListener calls
     * this after a type 0 suggestion is picked.
     */
    public void submitSearch() {
        searchEditText.requestFocus();
        searchEditText.setCursorVisible(true);

        if (searchEditText.getText().length() >= 1) {
            ((HomeScreen) getActivity()).searchSuggestions(searchEditText.getText().toString(), null);
        } else {
            ((HomeScreen)getActivity()).showDefaultSuggestions();
        }


    }

    public void showSearchHint() {
        searchEditText.setHint(getResources().getString(R.string.search_hint));
    }

    public void showHomeHint() {
        searchEditText.setHint(getResources().getString(R.string.home_search_hint));
    }

    public void clearSearch() {
        searchEditText.setText("");
        searchEditText.setCursorVisible(false);
    }

    @Override
    public void onKeyboardBack() {

    }

    /**
     * The close button is visible only between onCharAdded and onCharRemoved. Each call is a no-op when
     * it is already in that state.
     */
    @Override
    public void onCharAdded() {
        if (closeContainer.getVisibility() != View.VISIBLE) {
            closeContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCharRemoved() {
        if (closeContainer.getVisibility() != View.GONE) {
            closeContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Called once widget data is ready in app.merchandizedPage; hides both the loader and the
     * error panel before showing the groups.
     */
    public void onWidgetsLoaded() {
        widgetsLoaded = true;
        loader.setVisibility(View.GONE);
        networkErrorRoot.setVisibility(View.GONE);
        //load data
        widgetGroups = app.merchandizedPage.getWidgetGroups();
        ((WidgetGroupAdapter)resultList.getAdapter()).setGroups(widgetGroups);

    }


    /**
     * Unlike submitSearch, this doesn't branch on empty text; the current text is always sent to
     * searchSuggestions.
     */
    @Override
    public void onTextEdited() {
        ((HomeScreen) getActivity()).searchSuggestions(searchEditText.getText().toString(), null);
    }

    /**
     * For a CATEGORY suggestion named shoes, startref is homescreen_searchsug_CATEGORY_shoes.
     * searchloc is added only when the locality is non-null and non-empty.
     */
    public void openFilteredSearch(String searchText, String searchType) {
        searchEditText.setCursorVisible(false);
        searchEditText.clearFocus();
        // The keyboard is hidden through the field's window token before the new activity starts.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        Intent homeIntent = new Intent(getActivity(), HomeSearchResult.class);
        homeIntent.putExtra("isfiltersearch", true);
        homeIntent.putExtra("filtersearchtext", searchText);
        homeIntent.putExtra("filtersearchtype", searchType);
        homeIntent.putExtra("startref", "homescreen_searchsug_"+searchType+"_"+searchText);

        if (((HomeScreen) getActivity()).getSearchLocality() != null && ((HomeScreen) getActivity()).getSearchLocality().length() > 0) {
            homeIntent.putExtra("searchloc", ((HomeScreen) getActivity()).getSearchLocality());
        }
        // no activity transition animation
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(homeIntent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A null text keeps the field's current contents, which become searchtxt. Because startref
     * concatenates text, a null gives homescreen_searchsug_null. Unlike openFilteredSearch,
     * searchloc is always put.
     */
    public void openTextSearch(CharSequence text) {
        if (text != null) {
            searchEditText.setText(text);
        }
        searchEditText.setCursorVisible(false);
        searchEditText.clearFocus();
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        Intent homeIntent = new Intent(getActivity(), HomeSearchResult.class);
        // no activity transition animation
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        //show last location
        homeIntent.putExtra("searchloc", ((HomeScreen) getActivity()).getSearchLocality());
        homeIntent.putExtra("searchtxt", searchEditText.getText().toString());
        homeIntent.putExtra("startref", "homescreen_searchsug_"+text);
        startActivity(homeIntent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Shows the server's message in the error panel, whose retry button SearchRetryClickListener
     * handles.
     */
    @Override
    public void onError(InstorzServerError error) {

        errorMessage.setText(error.getErrorMessage());
        networkErrorRoot.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);

    }

    /**
     * Only hides the loader; data and response are not read.
     */
    @Override
    public void onSuccess(Object data, InstorzServerResponse response) {

        loader.setVisibility(View.GONE);

    }

    /**
     * The reverse of onError's panel state: hides the error and shows the spinner.
     */
    public void showLoading() {
        networkErrorRoot.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
    }
}
