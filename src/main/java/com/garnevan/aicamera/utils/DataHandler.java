/*
 * Walks the folder named by the USERNAME preference and all its subfolders on every call, with
 * nothing cached. Each result therefore matches what is on disk at that moment.
 */
package com.garnevan.aicamera.utils;

import android.os.Environment;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/** The gallery's snapshot list (.jpg/.png) read again from <app_name>/Snapshot/<USERNAME>, newest first. */
public class DataHandler {

    public static ArrayList<String> getNewLists() {
        BaseApplication app = BaseApplication.getInstance();
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)
                + "/Snapshot/" + UtilSharedPreference.getStringValue(app, "USERNAME"));
        ArrayList<File> files = new ArrayList<>();
        // A missing folder, or one that cannot be listed, adds nothing, so the list comes back
        // empty, never null.
        collect(folder, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The swapped arguments sort in descending order, and files with equal times keep
                // their listing order because Collections.sort is stable.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static void collect(File file, ArrayList<File> out) {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : Arrays.asList(children)) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (child.getName().toLowerCase().endsWith(".jpg") || child.getName().toLowerCase().endsWith(".png")) {
                out.add(child);
            }
        }
    }
}
