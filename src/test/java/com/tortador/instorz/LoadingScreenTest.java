/*
 * Starts LoadingScreen under Robolectric the way the launcher or a browser link would. Each test
 * checks what the screen sends to the server, what it stores and which screen it starts next.
 * launch points any Intent at LoadingScreen and runs setup. routeOf idles 3500 ms so the delayed
 * routing has run before the started Intent is read. Server failures come from pointing
 * AppConfig.serverUrl at a closed port or at failingServer, whose HttpServer the @After hook
 * stops. onDevice and onWifi set device state, so they always come before launch.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortador.background.GCMRegisterIntentService;
import com.tortador.db.DatabaseHelper;
import com.tortador.db.DefaultSearchSuggestionAppData;
import com.tortador.db.FilterAppData;
import com.tortador.db.LocationAutoCompleteAppData;
import com.tortador.db.MarketVersion;
import com.tortador.db.SearchAutoCompleteAppData;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConfig;
import unnamed.ShareUris;

/** Start-up from the launcher: sync, registration, routing, update prompt and shared links. */
public class LoadingScreenTest extends AppTest {

  /**
   * One day in milliseconds, 86,400,000, used to set login-skip expiry times.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  private HttpServer failing;

  @Test
  public void launchSyncsTheListsIntoTheTablesAndOpensTheTour() throws Exception {
    onDevice();
    onWifi();
    Instorzapp.userInfoManager.saveUserId("user7");
    ActivityController<LoadingScreen> c = launch(launcher());
    // The sync result shows the request has been answered; the 3500 ms idle then lets the delayed
    // routing run.
    waitFor(() -> LoadingScreen.getSyncOutput() != null);
    idleFor(3500);

    assertEquals(LoginScreen.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    // The body is parsed as JSON so the fields are checked without depending on their order in the
    // text.
    JsonObject sent = new JsonParser().parse(server.received("/appdata/syncv2").get(0)).getAsJsonObject();
    assertEquals("user7", sent.get("userId").getAsString());
    assertEquals(1, sent.get("versionOnApp").getAsLong()); // the shipped database's version
    assertEquals("2.0", AppConfig.minVersion);
    assertEquals(600, AppConfig.periodicLocIntervalSeconds);
    // The helper is released in finally so a failed count does not leave it held for the next
    // test.
    DatabaseHelper db = app().dbManager.getDatabaseHelper(app());
    try {
      assertEquals(3, MarketVersion.getMarketVersion());
      assertEquals(8, db.getDao(FilterAppData.class).countOf());
      assertEquals(14, db.getDao(SearchAutoCompleteAppData.class).countOf());
      assertEquals(3, db.getDao(LocationAutoCompleteAppData.class).countOf());
      assertEquals(3, db.getDao(DefaultSearchSuggestionAppData.class).countOf());
    } finally {
      app().dbManager.releaseHelper();
    }
    assertTrue(app().filterMap.get("CATEGORY").contains("Apparel"));
  }

  @Test
  public void routesByLoginSkipFacebookIdAndChosenCategories() throws Exception {
    onDevice();
    UserInfoManager user = Instorzapp.userInfoManager;
    user.saveUserId("user7");
    SharedPreferences prefs = app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);

    // login skipped (as LoginScreen.skipLoginTemporarily leaves it), no categories yet
    user.saveLoginSkipExpiry(System.currentTimeMillis() + 7 * DAY);
    // A future skip expiry together with showlogin false is the state a skipped login leaves; with
    // no categories chosen, the route goes to category selection, flagged to open the home screen
    // afterwards.
    prefs.edit().putBoolean("showlogin", false).commit();
    Intent next = routeOf(launch(launcher()));
    assertEquals(SelectCategoryActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("starthomescreen", false));

    prefs.edit().putBoolean("selectcategory", true).commit();
    // Once categories are marked as chosen, the same login state goes straight to the home screen.
    assertEquals(HomeScreen.class.getName(), routeOf(launch(launcher())).getComponent().getClassName());

    // An expiry 1 ms in the past sends the user back to login, even though showlogin is still
    // false.
    user.saveLoginSkipExpiry(System.currentTimeMillis() - 1);
    assertEquals(LoginScreen.class.getName(), routeOf(launch(launcher())).getComponent().getClassName());

    user.saveFbId("100001");
    // A stored FbId routes home even with the skip expired.
    assertEquals(HomeScreen.class.getName(), routeOf(launch(launcher())).getComponent().getClassName());
  }

  // a start with no server reachable
  @Test
  public void withNoServerTheLoadingScreenShowsAndRoutesOnStoredData() throws Exception {
    // Binding to port 0 gets a free port, and closing it leaves nothing listening there, so every
    // request to that URL is refused.
    ServerSocket closed = new ServerSocket(0);
    AppConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
    closed.close();
    onDevice();
    Instorzapp.userInfoManager.saveUserId("user7");
    Instorzapp.userInfoManager.saveLoginSkipExpiry(System.currentTimeMillis() + 7 * DAY);
    app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).edit()
        .putBoolean("showlogin", false).putBoolean("selectcategory", true).commit();

    ActivityController<LoadingScreen> c = launch(launcher());
    assertTrue(visibleText(c.get()).contains("Instorz"));
    ViewGroup layout = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
    // The layout's third child is a progress bar, so the screen stays visible while the sync
    // fails.
    assertTrue(layout.getChildAt(2) instanceof ProgressBar);
    idleFor(3500);

    // No sync output is recorded, yet routing still reaches the home screen from the stored login
    // and category flags, and the screen finishes.
    assertNull(LoadingScreen.getSyncOutput());
    assertEquals("", AppConfig.minVersion);
    assertEquals(HomeScreen.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    assertTrue(c.get().isFinishing());
  }

  @Test
  public void firstRunRegistersTheDeviceAndASecondStartReusesTheId() throws Exception {
    onDevice();
    // With no user id saved, the first start registers the device before it routes.
    ActivityController<LoadingScreen> c = launch(launcher());
    idleFor(3500);
    waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);

    assertEquals(LoginScreen.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    assertEquals(1, server.received("/user/register").size());
    assertTrue(server.received("/user/register").get(0).contains("\"deviceId\":\"5e1f0c2a9b7d3e41\""));
    assertEquals("user1", app().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).getString("userId", null));
    // After registration, the GCM registration service is started.
    assertEquals(GCMRegisterIntentService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

    // Calling onCreate again stands for a new process start; the second launch reuses the stored
    // user1, so the register count stays at 1.
    app().onCreate();
    ActivityController<LoadingScreen> again = launch(launcher());
    waitFor(() -> server.received("/appdata/syncv2").size() == 2);
    idleFor(3500);
    assertEquals(LoginScreen.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    assertEquals(1, server.received("/user/register").size());
    assertTrue(server.received("/appdata/syncv2").get(1).contains("\"userId\":\"user1\""));
  }

  @Test
  public void aReturnBeforeTheSyncEndsNeitherSyncsNorRoutesTwice() throws Exception {
    onDevice();
    Instorzapp.userInfoManager.saveUserId("user7");
    ActivityController<LoadingScreen> c = launch(launcher());
    idleFor(1000);
    // Leaving and returning before the sync ends must not start a second sync or a second route.
    c.pause().stop().restart().start().resume();
    waitFor(() -> LoadingScreen.getSyncOutput() != null);
    idleFor(3500);
    assertEquals(1, server.received("/appdata/syncv2").size());
    assertEquals(LoginScreen.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    // The queue is now empty, which proves only one activity was started.
    assertNull(shadowOf(c.get()).getNextStartedActivity());
  }

  @Test
  public void aFailedRegistrationIsRetriedAfterAPauseAndNotOnceTheScreenIsGone() throws Exception {
    onDevice();
    onWifi();
    // A latch already at zero lets each registration get its 500 answer at once.
    AtomicInteger registrations = failingServer(new CountDownLatch(0));
    ActivityController<LoadingScreen> c = launch(launcher());
    idleFor(3500);
    waitFor(() -> registrations.get() == 1);
    // Five 100 ms real sleeps with idles between must bring no second attempt, so the retry is not
    // immediate.
    for (int i = 0; i < 5; i++) {
      Thread.sleep(100);
      idleFor(0);
    }
    assertEquals(1, registrations.get());
    // After another 3500 ms of idle, the retry has run and made a second attempt.
    idleFor(3500);
    waitFor(() -> registrations.get() == 2);
    // Once the screen is finished and destroyed, more idle time and a real wait must bring no
    // third attempt.
    c.get().finish();
    c.pause().stop().destroy();
    idleFor(3500);
    Thread.sleep(300);
    assertEquals(2, registrations.get());
  }

  @Test
  public void anOfflineRegistrationErrorOpensOnlyTheLoginThoughAnotherStartFoundAnId() throws Exception {
    onDevice();
    // The latch stays shut, so the first registration is held in flight.
    CountDownLatch answer = new CountDownLatch(1);
    AtomicInteger registrations = failingServer(answer);
    ActivityController<LoadingScreen> first = launch(launcher());
    idleFor(3500);
    waitFor(() -> registrations.get() == 1);
    // While it waits, the network goes away and a second start saves a user id.
    shadowOf(app().connectivityManager).setActiveNetworkInfo(null);
    Instorzapp.userInfoManager.saveUserId("user7");
    launch(launcher()); // a second start, e.g. from a shared link, finds the id
    // Releasing the latch lets the 500 reach the first screen while offline; it must start login
    // once and nothing else.
    answer.countDown();
    waitFor(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
    assertEquals(LoginScreen.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
    assertNull(shadowOf(first.get()).getNextStartedActivity());
  }

  @Test
  public void aNewerMinimumVersionForcesTheUpdateAndClosesTheApp() throws Exception {
    // The server's sync settings report a minimum version newer than the app's.
    server.setSetting("minAppVersion", "2.6");
    AlertDialog dialog = updateDialogAfterLaunch();
    LoadingScreen screen = (LoadingScreen) dialog.getOwnerActivity();
    assertEquals("inStorz needs to be updated", shadowOf(dialog).getTitle().toString());

    // Accepting opens the store page through the market Uri, finishes the screen and starts
    // nothing else.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleFor(0);
    Intent market = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertEquals(ShareUris.getMarketUri(), market.getData());
    assertTrue(screen.isFinishing());
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void aMinimumVersionWithATwoDigitMinorForcesTheUpdate() throws Exception {
    // A minor of 10 must count as the number ten when versions are compared, not be compared as
    // text.
    server.setSetting("minAppVersion", "2.10");
    assertEquals("inStorz needs to be updated", shadowOf(updateDialogAfterLaunch()).getTitle().toString());
  }

  @Test
  public void aNewerCurrentVersionOffersTheUpdateAndDecliningRoutesOn() throws Exception {
    server.setSetting("currentAppVersion", "2.6");
    AlertDialog dialog = updateDialogAfterLaunch();
    LoadingScreen screen = (LoadingScreen) dialog.getOwnerActivity();
    assertEquals("inStorz new version available", shadowOf(dialog).getTitle().toString());

    // Declining the optional update lets routing continue to login.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idleFor(0);
    assertEquals(LoginScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aSharedOfferLinkOpensTheOffer() throws Exception {
    onDevice();
    // The link's ref parameter becomes startref with a shareurl_ prefix: ref=wapp gives
    // shareurl_wapp.
    Intent next = openLink(ShareUris.getOfferUri("o1") + "&ref=wapp");
    assertEquals(OfferDetailActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("o1", next.getStringExtra("offerid"));
    assertEquals("shareurl_wapp", next.getStringExtra("startref"));
    assertTrue(next.getBooleanExtra("updaterecent", false));
  }

  @Test
  public void sharedLinksToStoresAreasCampaignsSearchesAndOutletsOpenTheirScreens() throws Exception {
    onDevice();
    Intent store = openLink("http://android.shop.example/store?id=s1&ref=twit");
    assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
    assertEquals("s1", store.getStringExtra("storeid"));
    assertEquals("shareurl_twit", store.getStringExtra("startref"));

    Intent area = openLink("http://android.shop.example/shopping-area?id=sa1");
    assertEquals(ShoppingAreaActivity.class.getName(), area.getComponent().getClassName());
    assertEquals("sa1", area.getStringExtra("shopareaId"));
    // Without a ref parameter, the startref ends in null.
    assertEquals("shareurl_null", area.getStringExtra("startref"));

    // A campaign link's q becomes an OFFER_CAMPAIGN filter in a curated search that opens with the
    // filter shown.
    Intent campaign = openLink("http://android.shop.example/offer-campaign?q=SUMMER");
    assertEquals(HomeSearchResult.class.getName(), campaign.getComponent().getClassName());
    assertTrue(campaign.getStringExtra("curatedsearchdata").contains("\"filters\":{\"OFFER_CAMPAIGN\":[\"SUMMER\"]}"));
    assertTrue(campaign.getBooleanExtra("iscuratedsearch", false) && campaign.getBooleanExtra("showfilter", false));

    String query = "{\"text\":\"shoes\"}";
    // The search link's q is URI-encoded JSON and reaches the results screen decoded but otherwise
    // unchanged.
    Intent search = openLink("http://android.shop.example/search?q=" + Uri.encode(query));
    assertEquals(HomeSearchResult.class.getName(), search.getComponent().getClassName());
    assertEquals(query, search.getStringExtra("curatedsearchdata"));
    // Starting the results screen checks that the handed-on query actually finds the expected
    // store.
    HomeSearchResult results = HomeSearchResultTest.start(search); // brought up as Android does, then the location comes
    waitFor(() -> HomeSearchResult.isResponseReceived(results) && !HomeSearchResult.isSearchLoading(results));
    assertTrue(shown(results, (ListView) results.findViewById(R.id.search_result_listview)).contains("Sole Street"));

    // The image path arrives encoded; %2F must come out as a slash in the extra.
    Intent outlets = openLink("http://android.shop.example/offerstores?id=o2&imagePath=offers%2Fo2.png");
    assertEquals(OfferStoresActivity.class.getName(), outlets.getComponent().getClassName());
    assertEquals("o2", outlets.getStringExtra("offerid"));
    assertEquals("offers/o2.png", outlets.getStringExtra("offerimagepath"));
    assertTrue(outlets.getBooleanExtra("offerstorenotf", false));
  }

  /** A link as the browser hands it on: resolved through the manifest's VIEW filter, then started. */
  private Intent openLink(String link) {
    // The browsable category is what a browser adds. Resolving through the package manager first
    // proves the manifest sends such links to LoadingScreen.
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    assertEquals(LoadingScreen.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
    return shadowOf(launch(view).get()).getNextStartedActivity();
  }

  private AlertDialog updateDialogAfterLaunch() throws Exception {
    onDevice();
    Instorzapp.userInfoManager.saveUserId("user7");
    launch(launcher());
    waitFor(() -> LoadingScreen.getSyncOutput() != null);
    idleFor(3500);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    return dialog;
  }

  /** The app's server answering every call with an error, a registration once `answer` is open; counts the registrations. */
  private AtomicInteger failingServer(CountDownLatch answer) throws Exception {
    AtomicInteger registrations = new AtomicInteger();
    // Port 0 takes any free port, and the cached pool lets a registration blocked on the latch
    // leave other requests unblocked.
    failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    failing.setExecutor(Executors.newCachedThreadPool());
    failing.createContext("/", x -> {
      if (x.getRequestURI().getPath().endsWith("/user/register")) {
        registrations.incrementAndGet();
        try {
          // Blocks the handler thread until the test opens the latch; an interrupt is rethrown as
          // IOException because the handler may only throw that.
          answer.await();
        } catch (InterruptedException e) {
          throw new IOException(e);
        }
      }
      // Every call gets status 500 with no body, since -1 means no response body follows.
      x.sendResponseHeaders(500, -1);
      x.close();
    });
    failing.start();
    // The app is pointed at this server, so it must be started before the launch that should use
    // it.
    AppConfig.serverUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
    return registrations;
  }

  @After
  public void stopFailingServer() {
    if (failing != null) failing.stop(0);
  }

  private static Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  private static ActivityController<LoadingScreen> launch(Intent intent) {
    // setClass retargets the launcher or VIEW Intent at LoadingScreen and keeps its action, data
    // and categories.
    return Robolectric.buildActivity(LoadingScreen.class, intent.setClass(app(), LoadingScreen.class)).setup();
  }

  private static Intent routeOf(ActivityController<LoadingScreen> c) {
    // The 3500 ms idle lets the screen's delayed routing run before the started Intent is read.
    idleFor(3500);
    return shadowOf(c.get()).getNextStartedActivity();
  }
}
