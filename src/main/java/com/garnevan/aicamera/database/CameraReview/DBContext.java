/*
 * Context wrapper that points database lookups at the copy written by CameraReviewHelper when that
 * copy exists, and otherwise falls back to the app's normal database directory.
 * openOrCreateDatabase goes through the same lookup and passes on only the cursor factory, so the
 * mode and error handler are not used.
 */
package com.garnevan.aicamera.database.CameraReview;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class DBContext extends ContextWrapper {

    public static final String TAG = "DBContext";

    public DBContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // Prefer the copy saved on external storage; otherwise use the default location
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + CameraReviewHelper.getDBFolder(getApplicationContext()) + name;
        File result = new File(path);
        if (result.exists()) {
            return result;
        }

        // The fallback path is returned whether or not a file exists there.
        File gdbDir = super.getDatabasePath(name);
        return gdbDir;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        File file = getDatabasePath(name);
        return SQLiteDatabase.openOrCreateDatabase(file, factory);
    }
}
