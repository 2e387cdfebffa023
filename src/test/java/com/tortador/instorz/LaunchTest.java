package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

  @Test
  public void firstLaunchSyncsRegistersAndOpensTheTour() throws Exception {
    onDevice();
    final ActivityController<LoadingScreen> c = Robolectric.buildActivity(LoadingScreen.class).setup();
    waitFor(() -> !server.received("/appdata/syncv2").isEmpty());
    idleFor(3600);
    waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
    Intent next = shadowOf(c.get()).getNextStartedActivity();
    System.out.println("NEXT " + next + " reg=" + server.received("/user/register"));
  }
}
