// Stand-in for the ImageSelector library's picker screen: asks the system picker for images and returns them as file paths.
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    public static final String EXTRA_SINGLE = "is_single";
    public static final String EXTRA_MAX_COUNT = "max_select_count";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(EXTRA_SINGLE, false));
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getBooleanExtra(EXTRA_SINGLE, false) ? 1 : getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Images past the maximum are dropped after the system picker returns, whereas the
            // library's own grid stops the user from selecting more than the maximum.
            if (max > 0 && paths.size() >= max) break;
            String path = toPath(uri, paths.size());
            if (path != null) paths.add(path);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT, paths));
        finish();
    }

    /** A file Uri gives its path; other content is copied into the cache so callers get a file. */
    private String toPath(Uri uri, int n) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "image_selector");
        File out = new File(dir, System.currentTimeMillis() + "_" + n + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) os.write(buf, 0, r);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
