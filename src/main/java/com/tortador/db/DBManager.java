package com.tortador.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one shared DatabaseHelper in a static field, reference-counted by usageCounter. Every
 * getDatabaseHelper call must be paired with one releaseHelper call.
 */
public class DBManager {

    // database file base name
    private static final String APK_DATABASE_BASE_NAME = "Intorznew";

    private static final String OLD_APK_DATABASE_NAME = "instorz";

    // database version, change on schema alterations
    public static int NEW_DATABASE_VERSION = 6;
    public static DatabaseHelper dbHelper = null;

    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * For example, version 6 gives "Intorznew6.db".
     */
    public static String getDatabaseNameByVersion(int version) {
        return APK_DATABASE_BASE_NAME + version + ".db";
    }

    /**
     * The first call after a full release builds a new helper and resets the count to 0 before
     * counting this caller. Later calls only add to the count.
     */
    public synchronized DatabaseHelper getDatabaseHelper(Context context) {
        if (dbHelper == null) {
            usageCounter.set(0);
            dbHelper = new DatabaseHelper(context, getDatabaseNameByVersion(NEW_DATABASE_VERSION), null,
                    NEW_DATABASE_VERSION);
            // Copies the helper's ORMLite connection source into its own field. Without this,
            // getDao returns null, and setConnectionSource(null) later has nothing to unregister.
            dbHelper.setConnectionSource(dbHelper.getConnectionSource());
        }
        usageCounter.incrementAndGet();
        dbHelper.isOpen();
        return dbHelper;
    }

    /**
     * Only when the count reaches 0 is the helper closed, its DAOs unregistered and the static
     * reference dropped. With no helper it does nothing. setConnectionSource(null) must run before
     * the reference is cleared, because it uses the old source to find the DAOs.
     */
    public void releaseHelper() {
        int usageCount = dbHelper != null ? usageCounter.decrementAndGet() : 0;
        if (usageCount == 0 && dbHelper != null) {
            dbHelper.close();
            dbHelper.setConnectionSource(null);
            dbHelper = null;
        }
    }

    /**
     * creates all tables (if not present) in an open DB of current version
     */
    public void createFreshDB(Context context) {
        // Opening for writing runs DatabaseHelper.onCreate when the file is new, and that creates
        // the tables.
        DatabaseHelper databaseHelper = getDatabaseHelper(context);
        try {
            databaseHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();

            // the open helper failed, so open the database file directly instead
            SQLiteDatabase database = null;
            // Fallback that only opens and closes the file directly. Open errors are swallowed.
            try {
                String databaseFileName = context
                        .getDatabasePath(getDatabaseNameByVersion(NEW_DATABASE_VERSION)).getAbsolutePath();
                database = SQLiteDatabase.openDatabase(databaseFileName, null,
                        SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception innerEx) {
                // ok, if fails, does nothing for now!
                if (database != null && database.isOpen()) {
                    database.close();
                }
                return;
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
        } // try
        finally {
            // Releases the reference taken at the start on every path, including the early return.
            releaseHelper();
        }
    }

    /**
     * Removes databases of older versions and, if the current version is missing, creates it and
     * fills it with the database bundled in the assets.
     */
    public void initDb(Context context) {
        // The check runs before older versions are deleted. If the current-version file already
        // opens, nothing is copied.
        if (checkAndDeleteOldDatabase(context, NEW_DATABASE_VERSION)) {
            return;
        }

        // Closes the shared helper so the copy below writes a file that has no open connection.
        if (dbHelper != null) {
            dbHelper.close();
        }

        try {
            // create a fresh DB with tables, and if everything works, ok, close the DB so that
            // copy can be performed smoothly.
            createFreshDB(context);

            // The asset name has no version number, for example "data/Intorznew.db". It overwrites
            // the file just created, for example Intorznew6.db. Any failure is silently ignored.
            copyFromResources(context, "data/" + APK_DATABASE_BASE_NAME + ".db",
                    context.getDatabasePath(getDatabaseNameByVersion(NEW_DATABASE_VERSION)).getAbsolutePath());
        } catch (Exception e) {
        }
    }

    /**
     * True only if the file opens read-only. A missing or unreadable file gives false, and the
     * file is never created here.
     */
    protected static synchronized boolean checkDataBase(Context context, String dbName) {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = context.getDatabasePath(dbName).getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch (SQLiteException e) {
            // database doesn't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Deletes both naming schemes for versions 1 to version-1. For version 6 that is Intorznew1.db
     * to Intorznew5.db and instorz1.db to instorz5.db. The result reflects only the current
     * version.
     */
    public boolean checkAndDeleteOldDatabase(Context context, int version) {
        boolean isDefaultDB = checkDataBase(context, getDatabaseNameByVersion(version));
        for (int i = 1; i < version; i++) {
            context.deleteDatabase(getDatabaseNameByVersion(i));
            context.deleteDatabase(OLD_APK_DATABASE_NAME + i + ".db"); // delete
        }
        return isDefaultDB;
    }

    /**
     * Overwrites toLocation with the asset in 1024-byte chunks.
     */
    private void copyFromResources(Context context, String fileInAsset, String toLocation) throws IOException {
        InputStream is = context.getAssets().open(fileInAsset);

        OutputStream os = null;
        try {
            os = new FileOutputStream(toLocation);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; the loop also stops on a 0-length read.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } finally {
            // Close the streams, also when a read or write fails
            is.close();
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Copies the current-version file to a fixed external-storage path, overwriting it.
     * IOExceptions are swallowed.
     */
    public void copyDBToSDCard(Context context) {
        // Open the local db file as the input, picking it from the current
        // database location in the phone
        File myInput = context.getDatabasePath(getDatabaseNameByVersion(NEW_DATABASE_VERSION));
        // Open the output stream on SD card.
        OutputStream myOutput = null;
        FileInputStream myIn = null;
        try {
            File myOut = new File("/sdcard/Intorznew.db");
            myOut.createNewFile();
            myOutput = new FileOutputStream(myOut);

            myIn = new FileInputStream(myInput);

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myIn.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
        catch (IOException e) {
        }
        finally {
            // Close the streams, also when the file is missing or a read or write fails
            try {
                if (myIn != null) {
                    myIn.close();
                }
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Throws NullPointerException when no helper is held.
     */
    public static ConnectionSource getConnectionSource() {
        return dbHelper.getConnectionSource();
    }
}
