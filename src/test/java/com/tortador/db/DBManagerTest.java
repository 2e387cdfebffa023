/*
 * Checks DBManager's file naming and clean-up on a fresh app, and the shared DatabaseHelper.
 * Deletion keeps the current and newer files and removes older or differently named ones. The
 * helper stays open while any getter has not yet released it.
 */
package com.tortador.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** DBManager's rules the process start rests on: file names by version, older versions deleted, one shared helper. */
public class DBManagerTest extends AppTest {

  @Test
  public void namesDatabasesByVersionAndDeletesOlderVersions() {
    Instorzapp app = app();
    assertEquals("Intorznew6.db", DBManager.getDatabaseNameByVersion(6));
    for (String name : new String[] {"Intorznew3.db", "instorz5.db", "Intorznew8.db"}) {
      app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null).close();
    }
    DBManager manager = new DBManager();

    // This returns true because a file for version 6 exists. For version 7 no file exists, so the
    // call returns false and deletes the version 6 file as older.
    assertTrue(manager.checkAndDeleteOldDatabase(app, 6));
    List<String> left = Arrays.asList(app.databaseList());
    assertTrue(left.contains("Intorznew6.db") && left.contains("Intorznew8.db"));
    assertFalse(left.contains("Intorznew3.db") || left.contains("instorz5.db"));

    assertFalse(manager.checkAndDeleteOldDatabase(app, 7));
    left = Arrays.asList(app.databaseList());
    assertFalse(left.contains("Intorznew7.db") || left.contains("Intorznew6.db"));
  }

  @Test
  public void theHelperIsSharedUntilItsLastUserReleasesIt() {
    Instorzapp app = app();
    DBManager manager = app.dbManager;
    DatabaseHelper first = manager.getDatabaseHelper(app);
    assertSame(first, manager.getDatabaseHelper(app));

    manager.releaseHelper();
    assertSame(first, DBManager.dbHelper);
    assertTrue(first.isOpen());
    manager.releaseHelper();
    assertNull(DBManager.dbHelper);
    assertFalse(first.isOpen());
    // A third release after the helper is gone must not throw.
    manager.releaseHelper();

    DatabaseHelper next = manager.getDatabaseHelper(app);
    assertNotSame(first, next);
    manager.releaseHelper();
  }
}
