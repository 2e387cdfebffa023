/*
 * Plays the activity manager in a single long test. open builds and fully sets up the activity an
 * intent names and records it through show. The loop in start polls each step for started
 * services, a newly shown dialog and a newly started activity, and hands each in-app activity
 * intent to open. show numbers every capture with the shared count and draws the decor view into a
 * PNG, while collect walks the view tree depth-first to gather the visible text.
 */
package com.tortador.instorz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn -B test -Dtest=StartApp; the normal test run leaves it out).
 * Starts the app as Android does: the Application, then the launcher activity of the manifest,
 * on a device on Wi-Fi with an Android id and a location, with the server stand-in running. The
 * clock keeps pace with real time; each activity the app starts is started in turn, and each
 * screen or dialog that opens is printed with its visible texts and saved as target/screens/NN-Name.png.
 * It stops when no new screen has opened for a while.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

  /**
   * Each step both sleeps and advances the Robolectric clock by STEP_MS, which keeps the clock
   * level with real time. QUIET_MS is 10000, so 200 steps with no new event end the run.
   */
  private static final long STEP_MS = 50;
  private static final long QUIET_MS = 10000;
  private final File screens = new File("target/screens");
  /**
   * Incremented before use, so the first capture is numbered 01.
   */
  private int count;

  @Test
  public void start() throws Exception {
    Instorzapp app = onDevice();
    onWifi();
    screens.mkdirs();
    System.out.println("Server stand-in at " + server.url());

    // Resolves the manifest's launcher activity the way a home screen would. NEW_TASK is added
    // because the start does not come from an activity.
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
    Intent intent = new Intent(main).setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    ActivityController<? extends Activity> current = open(intent);
    Dialog shownDialog = null;
    long quiet = 0;
    // A new dialog or a new started activity sets quiet back to 0. A started service or an intent
    // that leaves the app only prints a line.
    while (quiet < QUIET_MS) {
      Thread.sleep(STEP_MS);
      idleFor(STEP_MS);
      quiet += STEP_MS;
      // Started services are only printed, never created. The queue is drained so each service is
      // printed once.
      for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
        System.out.println("(service started: " + service.getComponent().getShortClassName() + ")");
      }
      Dialog dialog = ShadowDialog.getLatestDialog();
      // Only the latest dialog is checked, and shownDialog keeps one dialog from being captured
      // again on every step.
      if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
        shownDialog = dialog;
        show("Dialog over " + current.get().getClass().getSimpleName(), dialog.getWindow().getDecorView());
        quiet = 0;
      }
      Intent next = shadowOf(current.get()).getNextStartedActivity();
      if (next == null) continue;
      quiet = 0;
      // An implicit intent, such as dial or map, names no class that could be built here, so it is
      // only printed.
      if (next.getComponent() == null) {
        System.out.println("(opens outside the app: " + next + ")");
        continue;
      }
      // The order pause old, open new, stop old follows the Android transition. The previous
      // activity is destroyed only when it has called finish, and otherwise it stays stopped.
      ActivityController<? extends Activity> previous = current;
      previous.pause();
      current = open(next);
      previous.stop();
      if (previous.get().isFinishing()) previous.destroy();
    }
    System.out.println("Ends on " + current.get().getClass().getSimpleName());
  }

  private ActivityController<? extends Activity> open(Intent intent) throws Exception {
    // The intent must name an explicit component, and asSubclass throws if the class is not an
    // Activity.
    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
    // Runs the tasks posted during setup before the screen is captured.
    idleFor(0);
    String extras = intent.getExtras() == null ? "" : " " + intent.getExtras();
    show(screen.getSimpleName() + extras, controller.get().getWindow().getDecorView());
    return controller;
  }

  private void show(String title, View root) throws Exception {
    // The file name takes the first word of the title, so a third capture titled "Dialog over
    // HomeScreen" becomes 03-Dialog.png.
    String name = String.format("%02d-%s.png", ++count, title.split(" ")[0]);
    StringBuilder text = new StringBuilder();
    collect(root, text);
    System.out.println("\n=== " + title + " ===\n" + text + "(screenshot: target/screens/" + name + ")");
    // Each side is at least 1 because createBitmap rejects a zero size, which a view that was
    // never laid out has.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The stream is closed in finally, so a failed compress does not leave it open.
    OutputStream out = new FileOutputStream(new File(screens, name));
    try {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } finally {
      out.close();
    }
  }

  private static void collect(View view, StringBuilder out) {
    // A view that is not visible is skipped together with its whole subtree. Each text is indented
    // by two spaces whatever its depth.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append("  ").append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
    }
  }
}
