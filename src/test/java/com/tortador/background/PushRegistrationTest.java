/*
 * Runs the first launch of LoadingScreen until it starts GCMRegisterIntentService, then runs that
 * service by hand and checks what it stores and sends. The start is awaited in three steps: the
 * app data sync request, 3.6 s of idle time to cover the 3.5 s delay, and a poll of the started
 * services. A second run of the service then shows that the /user/update upload goes out only
 * once.
 */
package com.tortador.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.LoadingScreen;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushRegistrationTest extends AppTest {

  @Test
  public void afterRegistrationTheGcmIdIsStoredAndTheProfileSentOnce() throws Exception {
    Instorzapp app = onDevice();
    Robolectric.buildActivity(LoadingScreen.class).setup();
    // the first launch syncs, registers the user 3.5 s after it starts, then starts the push registration
    waitFor(() -> !server.received("/appdata/syncv2").isEmpty());
    idleFor(3600);
    // A one-element array lets the lambda below keep the matching intent. Each poll takes the next
    // started service off the queue, so other services are skipped and consumed.
    Intent[] started = new Intent[1];
    waitFor(() -> {
      Intent next = shadowOf(app).getNextStartedService();
      if (next != null && next.getComponent().getClassName().equals(GCMRegisterIntentService.class.getName())) started[0] = next;
      return started[0] != null;
    });

    Robolectric.buildIntentService(GCMRegisterIntentService.class, started[0]).create().handleIntent();

    SharedPreferences prefs = app.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
    String gcmId = prefs.getString("gcmid", null);
    assertTrue(gcmId, gcmId.startsWith("local-"));
    assertEquals("2.5", prefs.getString("appver", null));
    List<String> updates = server.received("/user/update");
    assertEquals(1, updates.size());
    assertTrue(updates.get(0), updates.get(0).contains("\"platformRegId\":\"" + gcmId + "\""));
    assertTrue(updates.get(0), updates.get(0).contains("\"userId\":\"" + prefs.getString("userId", null) + "\""));
    // All three synced flags are set once the upload is done. The second run below finds them set
    // and sends nothing.
    assertTrue(prefs.getBoolean("gcmidSynced", false) && prefs.getBoolean("appverSynced", false) && prefs.getBoolean("modelSynced", false));

    // a later run (e.g. the location service's three-day re-run) with nothing new sends nothing
    Robolectric.buildIntentService(GCMRegisterIntentService.class, new Intent(app, GCMRegisterIntentService.class)).create().handleIntent();
    assertEquals(1, server.received("/user/update").size());
    assertEquals(gcmId, prefs.getString("gcmid", null));
  }
}
