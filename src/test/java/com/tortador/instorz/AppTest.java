/*
 * Gives every test a fresh local server and a reset process state, and offers helpers that set up
 * the device (Android id, GPS fix, Wi-Fi, installed apps), drive the main looper and read what a
 * screen shows. The @Before step runs before the lazily created Application is first touched, so
 * the URLs it writes into AppConfig are the ones the app sees when it starts. Subclasses usually
 * call onDevice or located first, then build a screen, then pair waitFor with visibleText or the
 * server's request log.
 */
package com.tortador.instorz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.LocalProfile;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.tortador.data.User;
import com.tortador.db.DBManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppConfig;

/**
 * Base of the app's tests: a fresh server stand-in that AppConfig points at before the Application
 * is created (the Application is created lazily, on first use, as a new process would), and the
 * process-wide statics of the app put back to their start values, since one test JVM runs many
 * "processes".
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTest {

  /**
   * Classes whose non-final static fields are snapshotted before the first test and written back
   * before every later one.
   */
  private static final Class<?>[] PROCESS_STATE = {
      AppConfig.class, Instorzapp.class, LoadingScreen.class, UserInfoManager.class, DBManager.class, User.class};
  /**
   * Filled once per JVM and keyed by the reflected Field; each value is what the static held
   * before any test body ran.
   */
  private static Map<Field, Object> startValues;

  protected LocalServer server;

  @Before
  public void startServerInNewProcess() throws Exception {
    // The snapshot is taken only on the first call, so it holds the class-initialiser values and
    // never a value some test has changed.
    if (startValues == null) {
      startValues = new HashMap<Field, Object>();
      for (Class<?> c : PROCESS_STATE) {
        for (Field f : c.getDeclaredFields()) {
          // Final statics are left out because they cannot be reset this way; setAccessible lets
          // private fields be read now and written back later.
          if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
            f.setAccessible(true);
            startValues.put(f, f.get(null));
          }
        }
      }
    }
    for (Map.Entry<Field, Object> e : startValues.entrySet()) {
      Object v = e.getValue();
      // Null, strings, numbers and booleans go back as they are; any other object is replaced by a
      // new instance from its no-argument constructor, so a HashMap static comes back empty
      // instead of keeping an earlier test's entries. A field type without such a constructor
      // makes this throw and fails the test.
      boolean plain = v == null || v instanceof String || v instanceof Number || v instanceof Boolean;
      e.getKey().set(null, plain ? v : v.getClass().getDeclaredConstructor().newInstance());
    }
    BaseDaoImpl.clearAllInternalObjectCaches(); // ORMLite's object cache is static too
    LocalProfile.clear();
    // A new server per test, so received() lists only this test's requests; its URL is written
    // after the reset above, which would otherwise put the old URLs back. With a URL ending in a
    // slash, the CDN URL is that URL followed by "cdn/".
    server = LocalServer.start();
    AppConfig.serverUrl = server.url();
    AppConfig.cdnUrl = server.url() + "cdn/";
  }

  @After
  public void stopServer() {
    // Runs even when the test fails; a test that restarted the server on the old port has put the
    // new one in this field, so that is the one stopped.
    server.stop();
  }

  /** The Application, started on a device that has an Android id and a location fix (central Bangalore). */
  protected static Instorzapp onDevice() {
    Instorzapp app = app();
    // Writes ANDROID_ID into the secure settings, so code that reads the device id finds a value.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
    deviceAt(12.9716, 77.5946);
    return app;
  }

  /** The device's GPS fix, taken now. */
  protected static void deviceAt(double latitude, double longitude) {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    // Stamped with the clock at this call, so the fix's age is measured from the moment the test
    // set it.
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
  }

  /** The device on Wi-Fi. */
  protected static void onWifi() {
    // Sets a connected Wi-Fi NetworkInfo as the active network; other tests pass null to the same
    // setter to make the device offline.
    shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.CONNECTED));
  }

  /** An app on the device whose activity pkg + ".Main" takes the filter (in the default category). */
  protected static void install(String pkg, IntentFilter filter) {
    // The activity is added only if it is absent, so installing the same package twice keeps one
    // activity while each call adds its filter.
    ComponentName c = new ComponentName(pkg, pkg + ".Main");
    shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
    // The caller's filter gets CATEGORY_DEFAULT because implicit activity intents carry that
    // category, and a filter without it would not match them.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, filter);
  }

  /** onDevice(), with the fix also stored as the app's last known location (as the location screens save it). */
  protected static Instorzapp located() {
    Instorzapp app = onDevice();
    // Writes the same coordinates as onDevice's fix into the preferences file the location screens
    // use for the last known location.
    Instorzapp.saveLastKnownLocation(app.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE), 12.9716, 77.5946);
    return app;
  }

  /** The visible texts of a screen once its list has laid out its rows. */
  protected static String shown(Activity a, ListView list) {
    // Makes the ListView create its row views, which the sandbox does not do by itself; without
    // this the rows are missing from the tree that visibleText walks.
    shadowOf(list).populateItems();
    return visibleText(a);
  }

  protected static void assertInOrder(String text, String... parts) {
    // Each part is searched from just past the start of the previous match, so for text "abc" the
    // parts "a","c" match at 0 then 2 and pass, while "c","a" fail because no "a" comes after 2; a
    // missing part gives -1 and fails as well.
    int at = -1;
    for (String p : parts) {
      int next = text.indexOf(p, at + 1);
      assertTrue(p + " after " + at + " in\n" + text, next > at);
      at = next;
    }
  }

  protected static Instorzapp app() {
    // With lazy loading, the first call in a test is what creates the Application.
    return (Instorzapp) RuntimeEnvironment.getApplication();
  }

  /** Runs the main looper while background work (Retrofit, AsyncTask, the stand-ins) delivers, until the condition holds. */
  protected static void waitFor(Callable<Boolean> condition) throws Exception {
    // the sandbox's clocks are the paused looper's, so count real sleeps instead
    for (int tries = 0; !condition.call(); tries++) {
      // 500 rounds with a 20 ms sleep each allow about ten seconds of real time before the wait
      // fails.
      if (tries == 500) throw new AssertionError("timed out waiting");
      // Idling before each sleep runs whatever background threads have already posted to the main
      // looper.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // One last idle after the condition holds, so work posted together with the result has also
    // run before the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets time pass on the main looper (posted and delayed work runs). */
  protected static void idleFor(long millis) {
    // Advances the paused looper's clock, so delayed posts that fall due within the span run; no
    // real time passes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The screen started with the intent, left (stopped) once its request is out but before the reply comes, then back. */
  protected static <T extends Activity> T leftWhileLoadingAndBack(Class<T> screen, Intent intent, Predicate<T> requestOut) {
    // Built step by step instead of with setup(), so the loop below can stop the screen between
    // sending its request and getting the reply.
    ActivityController<T> c = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume();
    for (int tries = 0; !requestOut.test(c.get()); tries++) {
      // If the predicate still fails after 100 single tasks, the request is taken as never sent.
      if (tries == 100) throw new AssertionError("the request did not go out");
      shadowOf(Looper.getMainLooper()).runOneTask(); // one task at a time, so a posted reply still waits
    }
    // Pause and stop stand for leaving the screen; restart and resume bring it back while the
    // reply may still be waiting in the queue.
    c.pause().stop();
    return c.restart().resume().get();
  }

  /** The texts a person sees on a screen, in layout order. */
  protected static String visibleText(Activity activity) {
    StringBuilder out = new StringBuilder();
    collectText(activity.getWindow().getDecorView(), out);
    return out.toString();
  }

  private static void collectText(View view, StringBuilder out) {
    // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a gone
    // container never shows up.
    if (view.getVisibility() != View.VISIBLE) return;
    // Each non-empty TextView, including subclasses such as Button, adds its text and a newline;
    // the tests match across entries with \n.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      // Children are visited depth first in index order, which gives the layout order that
      // assertInOrder depends on.
      for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
    }
  }
}
