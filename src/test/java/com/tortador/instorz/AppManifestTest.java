/*
 * Checks, under Robolectric, what the merged manifest gives the app: its version name, that
 * exactly one activity of this package answers the launcher intent and which one it is, and that
 * the runtime creates Instorzapp as the Application. It only queries the package manager, so no
 * activity is started.
 */
package com.tortador.instorz;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManifestTest {

  @Test
  public void versionAndLauncherComeFromTheManifest() throws Exception {
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    assertEquals("2.5", pm.getPackageInfo("com.tortador.instorz", 0).versionName);
    // setPackage limits the query to this app, so launcher activities from other packages in the
    // sandbox cannot raise the count.
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tortador.instorz");
    List<ResolveInfo> launchers = pm.queryIntentActivities(main, 0);
    assertEquals(1, launchers.size());
    assertEquals(LoadingScreen.class.getName(), launchers.get(0).activityInfo.name);
    assertEquals(Instorzapp.class, RuntimeEnvironment.getApplication().getClass());
  }
}
