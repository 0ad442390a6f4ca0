/*
 * Stores a database file received as byte chunks on external storage and reads two tables back out
 * of it. saveFile joins the chunks with mergeResult and passes them to writeFileToSDCard, which
 * writes on a new thread under the class lock, so the file appears some time after saveFile
 * returns. getVideoData and getVideoEvent open the database through DBContext, which looks in the
 * same folder from getDBFolder, and map each row into a list. Both readers are static synchronized
 * and take the same class lock, so a read waits for a write that already holds it.
 */
package com.garnevan.aicamera.database.CameraReview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class CameraReviewHelper {

    public static final String TAG = "CameraReviewHelper";
    /**
     * File name shared by the writer and the readers; DBContext looks for this name inside the
     * getDBFolder folder on external storage.
     */
    public static final String CAMER_REVIEW_DB_NAME = "CameraReview.db";

    /**
     * Joins the chunks in list order into one new array sized by a first pass over their lengths;
     * for chunks of 3 and 5 bytes the result has 8 bytes, with the second chunk copied at offset
     * 3. An empty list gives a zero-length array.
     */
    public static byte[] mergeResult(List<byte[]> receiveList) {
        int l = 0;
        for (int i = 0; i < receiveList.size(); i++) {
            l += receiveList.get(i).length;
        }
        byte[] result = new byte[l];

        int j = 0;
        for (int i = 0; i < receiveList.size(); i++) {
            byte[] chunk = receiveList.get(i);
            System.arraycopy(chunk, 0, result, j, chunk.length);
            j += chunk.length;
        }

        return result;
    }

    /**
     * Overwrites CameraReview.db in the app folder rather than appending; the write runs
     * asynchronously and its failures are only printed, so the caller gets no signal of success.
     */
    public static void saveFile(Context context, List<byte[]> array) {
        byte[] result = mergeResult(array);
        Log.e("changwen", "receiveFile: resultLength = " + result.length);
        String savePath = getDBFolder(context);
        writeFileToSDCard(result, savePath, CAMER_REVIEW_DB_NAME, false, false);
    }

    /**
     * Returns a relative folder name made from the app_name string resource plus a trailing
     * separator, resolved under the external storage root both here and in DBContext.
     */
    public static String getDBFolder(Context context) {
        return context.getString(R.string.app_name) + File.separator;
    }

    /**
     * Returns as soon as the thread starts, so the method-level lock covers only that start, while
     * the synchronized block inside run orders the file writes against each other and against the
     * readers.
     */
    public static synchronized void writeFileToSDCard(@NonNull final byte[] bfile, @Nullable final String filePath, @Nullable final String fileName, final boolean isAppend, final boolean isAutoLine) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (CameraReviewHelper.class) {
                FileOutputStream fileOutputStream = null;
                RandomAccessFile randomAccessFile = null;
                // If external storage is not mounted, nothing is written and no error is reported.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String fPath;
                    if (TextUtils.isEmpty(filePath)) {
                        fPath = Environment.getExternalStorageDirectory() + File.separator;
                    } else {
                        fPath = Environment.getExternalStorageDirectory() + File.separator + filePath + File.separator;
                    }
                    File dir = new File(fPath);
                    if (!dir.exists()) {
                        // If the folder cannot be created, the write is dropped without notice.
                        if (!dir.mkdirs()) {
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(fileName)) {
                        Log.e("changwen", "fileName is empty");
                        return;
                    }
                    File file = new File(fPath + fileName);
                    try {
                        // Append mode seeks to the current length so the bytes go after existing
                        // content; the newline option applies only in this mode.
                        if (isAppend) {
                            randomAccessFile = new RandomAccessFile(file, "rw");
                            long fileLength = file.length();
                            randomAccessFile.seek(fileLength);
                            randomAccessFile.write(bfile);
                            if (isAutoLine) {
                                randomAccessFile.write(("\n").getBytes());
                            }
                        } else {
                            fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(bfile);
                            fileOutputStream.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                }
            }
        }).start();
    }

    /**
     * Opens the database at the path DBContext resolves, reads every row of video_1min and closes
     * it again on each call; an empty table gives an empty list. If neither location holds a file,
     * an empty database is created and the query finds no such table.
     */
    public static synchronized List<VideoData> getVideoData(Context context) {
        List<VideoData> list = new ArrayList<>();
        DBContext dbContext = new DBContext(context);
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbContext.getDatabasePath(CAMER_REVIEW_DB_NAME), null);
        Cursor cursor = database.rawQuery("SELECT * FROM video_1min", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                int eventNum = cursor.getInt(cursor.getColumnIndex("event_num"));
                int saveFlag = cursor.getInt(cursor.getColumnIndex("save_flag"));
                float gmZone = cursor.getInt(cursor.getColumnIndex("gm_zone"));

                Log.e(TAG, "query: id=" + id + ";timestamp=" + timestamp + ";event_num=" + eventNum + ";save_flag=" + saveFlag + ";gm_zone=" + gmZone);

                VideoData info = new VideoData();
                info.setTimestamp(timestamp);
                info.setEvent_num(eventNum);
                info.setSave_flag(saveFlag);
                info.setGm_zone(gmZone);
                list.add(info);
            }
            cursor.close();
        }
        database.close();
        return list;
    }

    /**
     * Same open, read and close sequence as getVideoData, run over video_event with text columns
     * for the event type and detail.
     */
    public static synchronized List<VideoEvent> getVideoEvent(Context context) {
        List<VideoEvent> list = new ArrayList<>();
        DBContext dbContext = new DBContext(context);
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbContext.getDatabasePath(CAMER_REVIEW_DB_NAME), null);
        Cursor cursor = database.rawQuery("SELECT * FROM video_event", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                String eventType = cursor.getString(cursor.getColumnIndex("event_type"));
                String detail = cursor.getString(cursor.getColumnIndex("detail"));
                float gmZone = cursor.getInt(cursor.getColumnIndex("gm_zone"));

                Log.e(TAG, "query: id=" + id + ";timestamp=" + timestamp + ";event_type=" + eventType + ";detail=" + detail + ";gm_zone=" + gmZone);

                VideoEvent info = new VideoEvent();
                info.setTimestamp(timestamp);
                info.setEvent_type(eventType);
                info.setDetail(detail);
                info.setGm_zone(gmZone);
                list.add(info);
            }
            cursor.close();
        }
        database.close();
        return list;
    }
}
