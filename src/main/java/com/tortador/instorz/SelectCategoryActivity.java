/*
 * Lets the user choose a gender and at least three categories, loading any stored choices first.
 * Each start builds the category rows from the app's filter map and fetches preferences. Until the
 * userprefsync shared preference is true they come from the server behind a progress bar, with
 * SelectCategoryErrorTask posted 5 seconds later on the first try; otherwise they are rebuilt from
 * shared preferences. Once preferences are in place the list, gender buttons and done button
 * appear. Listener classes built with this activity reach its state through the static accessors
 * and setCategorySelected, and Facebook lifecycle calls are forwarded to a UiLifecycleHelper.
 */
package com.tortador.instorz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.UserPreferenceFetchRequest;
import com.tortador.data.UserPreferences;
import com.tortador.db.FilterAppData;

import java.util.ArrayList;
import java.util.List;

import unnamed.SelectCategoryRetryListener;
import unnamed.CategoryTagClickListener;
import unnamed.FacebookHandler;
import unnamed.FacebookLoginListener;
import unnamed.SelectCategorySessionCallback;
import unnamed.SaveCategoriesClickListener;
import unnamed.SelectCategoryAdapter;
import unnamed.SelectCategoryErrorTask;
import unnamed.SelectFemaleListener;
import unnamed.SelectMaleListener;

public class SelectCategoryActivity extends Activity implements ServerResponseListener,FacebookLoginListener {

   private Instorzapp app; 
   private ListView categoryList;
   private LayoutInflater inflater;

   private View maleRoot;
   private View femaleRoot;

   private View doneButton;
   private View errorRoot;

   private ProgressBar progressBar;

   private Button retryButton;

   private List<String> categoryNames = new ArrayList<String>();
   /**
    * After preferences load, this is the very list held by app.userPreferences.categories, so
    * selecting or clearing a category changes the preferences' list directly.
    */
   private List<String> selectedCategories = new ArrayList<String>();
   
   private boolean fromHomescreen = false;

   private FacebookHandler facebookSession;

   private Session.StatusCallback sessionCallback = new SelectCategorySessionCallback(this);

   private UiLifecycleHelper uiLifecycleHelper;

   /**
    * Shared preferences named instorz_preferences, holding the userprefsync flag and the
    * preferences saved after a fetch.
    */
   public SharedPreferences prefs = null;

   private CategoryTagClickListener categoryTagClickListener =  null;

   /**
    * One entry per list row, built by buildCategoryLabels; a pair of names sharing a row is joined
    * by '#'.
    */
   public List<String> categoryLabels= new ArrayList<String>(); 

   /**
    * Created only by a first-time fetch, so it can still be null when onStop runs.
    */
   private Handler handler = null;

   public static Instorzapp getApp(SelectCategoryActivity parent) {
      return parent.app;
   }
   public static LayoutInflater getInflater(SelectCategoryActivity parent) {
      return parent.inflater;
   }

   public static List getSelectedCategories(SelectCategoryActivity parent) {
      return parent.selectedCategories;
   }

   public static View getMaleRoot(SelectCategoryActivity parent) {
      return parent.maleRoot;
   }

   public static View getFemaleRoot(SelectCategoryActivity parent) {
      return parent.femaleRoot;
   }

   public static boolean isFromHomescreen(SelectCategoryActivity parent) {
      return parent.fromHomescreen;
   }

   public static View getErrorRoot(SelectCategoryActivity parent) {
      return parent.errorRoot;
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.select_category_activity);
      app = (Instorzapp)getApplication();
      uiLifecycleHelper = new UiLifecycleHelper(this, sessionCallback);
      // The helper is created with the session callback and then given every lifecycle call below,
      // starting here with the saved state.
      uiLifecycleHelper.onCreate(savedInstanceState);
      facebookSession = new FacebookHandler(this);
      inflater = getLayoutInflater();
      categoryList = (ListView)findViewById(R.id.select_category_list);
      categoryList.setAdapter(new SelectCategoryAdapter(this));
      maleRoot = findViewById(R.id.maleroot);
      femaleRoot = findViewById(R.id.femaleroot);
      doneButton = findViewById(R.id.done);
      progressBar = (ProgressBar)findViewById(R.id.loaderprogressbar);
      errorRoot = findViewById(R.id.network_error_root);
      ((TextView)errorRoot.findViewById(R.id.internet_error_msg)).setTextColor(getResources().getColor(R.color.white));
      // True only when the starting intent carries starthomescreen as true; exposed through the
      // static isFromHomescreen.
      fromHomescreen = getIntent().getBooleanExtra("starthomescreen", false);
      prefs = getApplicationContext().getSharedPreferences("instorz_preferences",
            Context.MODE_PRIVATE);
      // Hidden until preferences are loaded; setupDoneButton shows it.
      doneButton.setVisibility(View.GONE);
      setupRetry(errorRoot);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // The database helper is taken on each start and released in onStop, so each start is paired
      // with one release.
      app.dbManager.getDatabaseHelper(getApplicationContext());
      loadCategories();
      // Passing true lets this first fetch post the delayed error task.
      fetchPreferences(true);
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Removes the pending error task so it cannot run after the activity stops.
      if(handler!=null) {
         handler.removeCallbacksAndMessages(null);
      }
      app.dbManager.releaseHelper();
      app.getRequestWrapper().cancelRequest("fetchuserpref");
      // Also cancels selectedcatreq, a tag not sent from this class, so no request under that tag
      // outlives the stop.
      app.getRequestWrapper().cancelRequest("selectedcatreq");
      uiLifecycleHelper.onStop();
   }

   @Override
   protected void onPause() {
      super.onPause();
      uiLifecycleHelper.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      uiLifecycleHelper.onResume();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      uiLifecycleHelper.onDestroy();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      uiLifecycleHelper.onSaveInstanceState(outState);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Finds the retry button inside the error view, hides that view until an error and routes retry
    * clicks to SelectCategoryRetryListener.
    */
   private void setupRetry(View view) {
      retryButton = (Button)view.findViewById(R.id.retry_button);
      view.setVisibility(View.GONE);
      retryButton.setOnClickListener(new SelectCategoryRetryListener(this));
   }

   public static void refreshDoneButton(SelectCategoryActivity parent) {
      parent.updateDoneButton();
   }

   /**
    * Shows the green background only when gender is male or female, compared ignoring case but not
    * trimmed, and at least three categories are selected; otherwise the disabled background is
    * shown. app.userPreferences must be set before this runs. For example, gender Female with two
    * categories stays disabled, and a third category turns it green.
    */
   private void updateDoneButton() {
      boolean genderSelected = false;

      if(app.userPreferences.gender!=null) {
         if(app.userPreferences.gender.equalsIgnoreCase("female") || app.userPreferences.gender.equalsIgnoreCase("male")) {
            genderSelected = true;
         }
      }

      if(genderSelected && selectedCategories.size() >= 3) {
         doneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_clickable_bkg));
      }
      else {
         doneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.disabled_clickable_bkg));
      }
   }

   public static boolean checkSelection(SelectCategoryActivity parent) {
      return parent.validateSelection();
   }

   /* Returns true when the selection is incomplete (an error toast is shown). */
   private boolean validateSelection() {
      boolean hasError=false;
      boolean genderSelected = false;
      boolean catSelected = false;
      String errMessage = "";
      if(app.userPreferences.gender!=null) {
         if(app.userPreferences.gender.equalsIgnoreCase("female") || app.userPreferences.gender.equalsIgnoreCase("male")) {
            genderSelected = true;
         }
      }

      if(selectedCategories.size() >= 3 ) {
         catSelected = true;
      }
      // Picks one of three messages: neither chosen, gender without three categories, or
      // categories without gender; with both chosen the message stays empty and no toast is shown.
      if(!genderSelected && !catSelected) {
         errMessage = "Please select your gender and 3 categories you like.";
      }
      else if(genderSelected && !catSelected) {
         errMessage = "Please select atleast 3 categories you like.";
      }
      else if(!genderSelected && catSelected) {
         errMessage = "Please select your gender.";
      }


      if(!genderSelected || !catSelected) {
         Toast.makeText(SelectCategoryActivity.this, errMessage, Toast.LENGTH_LONG).show();
         hasError=true;
      }

      return hasError;
   }

   private void setupDoneButton() {
      doneButton.setVisibility(View.VISIBLE);
      updateDoneButton();
      doneButton.setOnClickListener(new SaveCategoriesClickListener(this));
   }

   /**
    * With a Facebook session open, a male or female Facebook gender, trimmed for the check but
    * stored as received, replaces the stored gender. The buttons then show the selection; a null
    * or other gender leaves both backgrounds unchanged.
    */
   private void setupGenderViews() {
      if(facebookSession.ensureSessionOpen(false)) {
         String fbGender = Instorzapp.userInfoManager.getFbGender();
         if(fbGender != null) {
            if(fbGender.trim().equalsIgnoreCase("female") || fbGender.trim().equalsIgnoreCase("male")) {
               app.userPreferences.gender = fbGender;
            }
         }
      }

      maleRoot.setOnClickListener(new SelectMaleListener(this));
      femaleRoot.setOnClickListener(new SelectFemaleListener(this));
      String gender = app.userPreferences.gender;

      if(gender!=null) {
         if(gender.trim().equalsIgnoreCase("female")) {
            maleRoot.setBackgroundDrawable(getResources()
                  .getDrawable(R.drawable.oval_unselected_bkg));
            femaleRoot.setBackgroundDrawable(getResources()
                  .getDrawable(R.drawable.oval_selected_bkg));
         }
         else if(gender.trim().equalsIgnoreCase("male")) {
            maleRoot.setBackgroundDrawable(getResources()
                  .getDrawable(R.drawable.oval_selected_bkg));
            femaleRoot.setBackgroundDrawable(getResources()
                  .getDrawable(R.drawable.oval_unselected_bkg));
         }
      }
   }
   /**
    * The filter map is built once and kept on the app, so later starts reuse it; it must hold a
    * CATEGORY entry, since buildCategoryLabels reads its size.
    */
   private void loadCategories() {
      if(app.filterMap == null) {
         app.filterMap = FilterAppData.getFilterMap(app.filterSelections);
      }
      categoryNames = app.filterMap.get("CATEGORY");
      buildCategoryLabels();
      ((BaseAdapter)categoryList.getAdapter()).notifyDataSetChanged();
   }

   public static void fetchPreferencesFor(SelectCategoryActivity instance,boolean isFirstTime) {
      instance.fetchPreferences(isFirstTime);
   }

   private void fetchPreferences(boolean firstTime) {
      // userprefsync decides the source: while it is false the server is asked, otherwise stored
      // preferences are used without a request.
      if(!prefs.getBoolean("userprefsync", false)) {
         categoryList.setVisibility(View.GONE);
         doneButton.setVisibility(View.GONE);
         progressBar.setVisibility(View.VISIBLE);
         UserPreferenceFetchRequest req = new UserPreferenceFetchRequest();
         req.setUserId(Instorzapp.getUserId());
         // Cancelling any earlier fetch first keeps at most one preferences request under this
         // tag.
         app.getRequestWrapper().cancelRequest("fetchuserpref");
         // Only a first-time fetch gets a timeout; calls with false post nothing and leave the
         // handler as it was.
         if(firstTime) {
            handler = new Handler();
            /* Schedules SelectCategoryErrorTask to run after 5 seconds. */
            handler.postDelayed(new SelectCategoryErrorTask(this),
                  5000);
         }
         app.getRequestWrapper().fetchUserPreferences(req, "fetchuserpref",new CancelableCallback(this, "fetchuserpref"));
      } else {
         // Builds preferences from shared preferences only if the app holds none, so ones already
         // in memory are kept.
         if(app.userPreferences == null) {
            app.userPreferences = new UserPreferences();
            UserPreferences.initialize(prefs, app.userPreferences);
         }
         selectedCategories = app.userPreferences.categories;
         categoryList.setVisibility(View.VISIBLE);
         progressBar.setVisibility(View.GONE);
         ((BaseAdapter)categoryList.getAdapter()).notifyDataSetChanged();
         setupGenderViews();
         setupDoneButton();
      }
   }

   public static CategoryTagClickListener getCategoryTagClickListener(SelectCategoryActivity instance) {
      return instance.ensureCategoryTagClickListener();
   }

   private CategoryTagClickListener ensureCategoryTagClickListener() {
      if(categoryTagClickListener == null) {
         categoryTagClickListener = new CategoryTagClickListener(this);
      }
      return categoryTagClickListener;
   }

   /**
    * Pairs neighbours greedily: two names share one row, joined by '#', when their lengths sum to
    * less than 25, and both are then skipped; otherwise the current name stands alone and the next
    * one tries to pair onward. For example, Shoes and Bags (5 plus 4 is 9) give one row
    * Shoes#Bags, while names of 12 and 14 letters (sum 26) give separate rows. An empty list gives
    * no labels.
    */
   public void buildCategoryLabels() {
      categoryLabels.clear();
      int count = categoryNames.size();
      for(int i=0;i<count;) {
         if(i<count-1 ) {
            int sizeSum = categoryNames.get(i).length() + categoryNames.get(i+1).length();
            if(sizeSum < 25) {
               categoryLabels.add(categoryNames.get(i)+"#"+categoryNames.get(i+1));
               i+=2;
               continue;
            }
         }
         categoryLabels.add(categoryNames.get(i));
         i++;
      }
   }

   /**
    * Adds without checking for an existing entry and removes one matching entry, then recolours
    * the done button.
    */
   public void setCategorySelected(String category,boolean isSet) {
      if(isSet) {
         selectedCategories.add(category);
      }
      else {
         selectedCategories.remove(category);
      }
      updateDoneButton();
   }


   /**
    * Shows the error view with its retry button and hides the progress bar; the category list
    * stays hidden.
    */
   @Override
   public void onError(InstorzServerError error) {
      app.getRequestWrapper().cancelRequest("fetchuserpref");
      errorRoot.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
   }

   /**
    * A null response changes no view and leaves the progress bar up; any other response is saved
    * to shared preferences and fills the screen. The tag is cleared either way.
    */
   @Override
   public void onSuccess(Object response, InstorzServerResponse serverResponse) {
      if(response!=null) {
         app.userPreferences = (UserPreferences) response;
         app.userPreferences.save(prefs);
         selectedCategories = app.userPreferences.categories;
         progressBar.setVisibility(View.GONE);
         categoryList.setVisibility(View.VISIBLE);
         ((BaseAdapter)categoryList.getAdapter()).notifyDataSetChanged();
         setupGenderViews();
         setupDoneButton();
      }
      if(app!=null) {
         app.getRequestWrapper().cancelRequest("fetchuserpref");
      }
   }

   public static void onSessionStateChanged(SelectCategoryActivity parent,Session session,
         SessionState state, Exception exception) {
      parent.handleSessionState(session,state,exception);
   }

   private void handleSessionState(Session session,
         SessionState state, Exception exception) {

      if (state.isOpened()) {
      } else if (state.isClosed()) {
      }
   }

   @Override
   public void onUserLoaded(GraphUser user) {

   }

   @Override
   public void onLoginFailed() {

   }

   @Override
   public void onSessionOpened(Bundle bundle) {

   }

   @Override
   public void onLogout() {

   }
}
