package com.amazon.alta.h2clientservice.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.alta.h2shared.utils.FileUtilities;
import com.amazon.alta.h2shared.utils.Utils;

import java.io.File;

/**
 * Custom implementation of {@link ContextWrapper} to allow for overriding
 * the database file location and creation.
 */
public class DatabaseContext extends ContextWrapper {

    private static final String TAG = Utils.getTag(DatabaseContext.class);

    /**
     * Instance of the {@link FileUtilities} utility class to aid in
     * functionality related to file I/O and handling.
     */
    private final FileUtilities mFileUtilities = new FileUtilities();

    /**
     * Creates a {@link DatabaseContext} instance.
     * @param base Used to support the {@link ContextWrapper} objects base
     *             context.
     */
    public DatabaseContext(Context base) {
        super(base);
    }

    /**
     * Override to specify the location of the database.
     * @param name The name of the database.
     * @return A {@link File} representing the database on this device.
     */
    @Override
    public File getDatabasePath(String name) {
        File databaseDir =
                mFileUtilities.getAppDirectory(
                        getApplicationContext().getPackageName(),
                        FileUtilities.AppDirectory.DATABASE);
        // Joins the app's DATABASE directory and the name, so "a.db" becomes "<databaseDir>/a.db".
        // Every call logs the full path.
        File databaseFile = new File(databaseDir.getAbsolutePath() +
                File.separator + name);
        Log.i(TAG, "Database location: " + databaseFile.getAbsolutePath());
        return databaseFile;
    }

    /**
     * Open a {@link SQLiteDatabase} at the location given by
     * {@link #getDatabasePath(String)}, and if it was newly created, share
     * access to its file.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory cursorFactory,
            DatabaseErrorHandler databaseErrorHandler) {
        File databaseFile = getDatabasePath(name);
        // Must be checked before opening, because openOrCreateDatabase creates the file. Checking
        // afterwards would always find it, and the share step would never run.
        boolean databaseAlreadyExisted = databaseFile.exists();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                databaseFile.getAbsolutePath(), cursorFactory,
                databaseErrorHandler);
        // Sharing runs only when this call created the file, not on each later open of the
        // existing file.
        if(!databaseAlreadyExisted) {
            FileUtilities.shareFileOrDirectory(databaseFile.getAbsolutePath());
        }
        return database;
    }
}
