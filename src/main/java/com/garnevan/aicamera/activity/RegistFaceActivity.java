/*
 * Two lists grow together: photos holds one path per accepted picture, and ncnn holds that
 * picture's feature values in order; both are saved to and restored from the instance state.
 * Taking a photo first creates the file and remembers it in pendingFile, because the camera writes
 * into it and returns no path. Choosing a photo copies the content URI into a new file. Either way
 * addPhoto decodes a bitmap, runs getface on it and keeps the file only if some feature is
 * non-zero, then showStep updates the hint and buttons. Back deletes every kept file, and Done
 * hands both lists back.
 */
package com.garnevan.aicamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.example.lei.testopencvjni.getface;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes (camera) or chooses (gallery) up to 4 face photos, front, front, left, right. Each photo is
 * kept only if getface finds features in it (AddPersonActivity has loaded the models). Done returns
 * RESULT_OK with "photo" (file paths) and "ncnn" (all features as strings, photo after photo).
 */
public class RegistFaceActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener,
        TitleLayout.OnRightViewClickListener {

    /**
     * Also the length of STEP_TEXTS and STEP_IMAGES, which showStep indexes by the current photo
     * count.
     */
    private static final int MAX_PHOTOS = 4;
    private static final int REQUEST_TAKE = 1;
    private static final int REQUEST_CHOOSE = 2;
    /**
     * Indexed 0 to 3 by photos.size(), so it must stay exactly MAX_PHOTOS long.
     */
    private static final int[] STEP_TEXTS = {R.string.scr_regist_face_step_0, R.string.scr_regist_face_step_1,
            R.string.scr_regist_face_step_2, R.string.scr_regist_face_step_3};
    private static final int[] STEP_IMAGES = {R.drawable.add_person_adapter_iv_frontal_face,
            R.drawable.add_person_adapter_iv_frontal_face_second,
            R.drawable.add_person_adapter_iv_left_side_face, R.drawable.add_person_adapter_iv_right_side_face};

    private ImageView ivHint;
    private TextView tvStep;
    private LinearLayout llPhotos;
    private TextView tvTake;
    private TextView tvChoose;
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Two accepted photos with k features each give 2k entries here.
     */
    private final ArrayList<String> ncnn = new ArrayList<>();
    /** File the camera writes the current capture into. */
    private File pendingFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_face);
        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.tl_regist_face);
        titleLayout.setOnLeftViewClickListener(this);
        titleLayout.setOnRightViewClickListener(this);
        ivHint = (ImageView) findViewById(R.id.iv_regist_face_hint);
        tvStep = (TextView) findViewById(R.id.tv_regist_face_step);
        llPhotos = (LinearLayout) findViewById(R.id.ll_regist_face_photos);
        tvTake = (TextView) findViewById(R.id.tv_regist_face_take);
        tvChoose = (TextView) findViewById(R.id.tv_regist_face_choose);
        tvTake.setOnClickListener(this);
        tvChoose.setOnClickListener(this);
        // The camera app may push this screen out of memory; the photos so far come back here.
        if (savedInstanceState != null) {
            String pending = savedInstanceState.getString("pending");
            pendingFile = pending == null ? null : new File(pending);
            // Features come back as saved; they are not recomputed from the files.
            ncnn.addAll(savedInstanceState.getStringArrayList("ncnn"));
            for (String path : savedInstanceState.getStringArrayList("photo")) {
                photos.add(path);
                // Previews are rebuilt by decoding each saved file again; a file that fails to
                // decode still adds an empty slot.
                addPreview(Tools.decodeSampledBitmapFromFile(path, 480, 640));
            }
        }
        showStep();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when no capture is pending, and restored as null.
        outState.putString("pending", pendingFile == null ? null : pendingFile.getAbsolutePath());
        outState.putStringArrayList("photo", photos);
        outState.putStringArrayList("ncnn", ncnn);
    }

    /**
     * Uses the photo count as the step index. With 2 photos, the hint shows STEP_IMAGES[2] and the
     * step text gets 3, 4 and the third step label. At 4 photos the full text replaces the step
     * and both buttons are disabled, so no fifth photo can be added.
     */
    private void showStep() {
        int n = photos.size();
        if (n < MAX_PHOTOS) {
            ivHint.setImageResource(STEP_IMAGES[n]);
            tvStep.setText(getString(R.string.scr_regist_face_step, n + 1, MAX_PHOTOS, getString(STEP_TEXTS[n])));
        } else {
            tvStep.setText(R.string.scr_regist_face_full);
        }
        tvTake.setEnabled(n < MAX_PHOTOS);
        tvChoose.setEnabled(n < MAX_PHOTOS);
    }

    /** New file in <external storage>/<app_name>/FACE/, the folder AddPersonActivity clears after adding. */
    private File newFaceFile() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + getString(R.string.app_name) + "/FACE/");
        // The folder is created on demand; if it cannot be created, the IOException is turned into
        // a toast by both callers.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_regist_face_take) {
            try {
                // The file must exist before the camera starts, because onActivityResult learns
                // where the capture went only from pendingFile.
                pendingFile = newFaceFile();
            } catch (IOException e) {
                ToastUtil.customToastView(this, getString(R.string.scr_regist_face_save_failed));
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pendingFile)
                    : Uri.fromFile(pendingFile));
            // Lets the camera app write through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE);
        } else if (v.getId() == R.id.tv_regist_face_choose) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CHOOSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, and pendingFile keeps its value.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera result carries nothing to read; the photo is in pendingFile.
        if (requestCode == REQUEST_TAKE && pendingFile != null) {
            addPhoto(pendingFile);
        } else if (requestCode == REQUEST_CHOOSE && data != null && data.getData() != null) {
            // The chosen picture is copied into the FACE folder so that a plain file path is returned.
            try {
                File file = newFaceFile();
                // try-with-resources closes both streams, even when copying fails, and the outer
                // catch then shows the toast.
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                // addPhoto may still reject the copy and delete it.
                addPhoto(file);
            } catch (Exception e) {
                ToastUtil.customToastView(this, getString(R.string.scr_regist_face_save_failed));
            }
        }
        // Cleared after every OK result, so a later restore does not reuse the old capture file.
        pendingFile = null;
    }

    /** Keeps the photo and its features when a face is found; otherwise deletes it and says so. */
    private void addPhoto(File file) {
        // The same bitmap feeds both face detection and the preview.
        Bitmap bitmap = Tools.decodeSampledBitmapFromFile(file.getAbsolutePath(), 480, 640);
        float[] features = bitmap == null ? null : getface.DetectAndGetFeatures(bitmap);
        // A face counts as found only when the array exists and holds at least one non-zero value;
        // an all-zero array is treated as no face.
        boolean found = false;
        if (features != null) {
            for (float f : features) {
                if (f != 0) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // The rejected file is removed so that it does not stay in the FACE folder.
            file.delete();
            ToastUtil.customToastView(this, getString(R.string.failed_to_extract_feature_points_please_reselect_photos));
            return;
        }
        photos.add(file.getAbsolutePath());
        // features is non-null here, since found can only become true inside the loop over it.
        for (float f : features) {
            ncnn.add(String.valueOf(f));
        }
        addPreview(bitmap);
        // Moves the hint and the buttons on to the next step.
        showStep();
    }

    private void addPreview(Bitmap bitmap) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Zero width with weight 1 shares the row equally among up to four previews.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The margins are raw pixels, not dp.
        lp.setMargins(4, 0, 4, 0);
        if (bitmap != null) {
            // A 120x160 copy is shown; a null bitmap leaves the slot empty.
            iv.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 120, 160, true));
        }
        llPhotos.addView(iv, lp);
    }

    @Override
    public void onRightViewClick(View view) {
        // Done needs at least one accepted photo; both lists are returned as they stand.
        if (photos.isEmpty()) {
            ToastUtil.customToastView(this, getString(R.string.please_take_at_least_one_photo_before_submitting));
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("photo", photos);
        intent.putStringArrayListExtra("ncnn", ncnn);
        ScreenSwitch.finish(this, intent, RESULT_OK);
    }

    /** Leaving without Done drops the photos taken here. */
    @Override
    public void onBackPressed() {
        // Only accepted files are listed here; rejected ones were already deleted in addPhoto.
        for (String path : photos) {
            new File(path).delete();
        }
        ScreenSwitch.finish(this);
    }

    @Override
    public void onLeftViewClick(View view) {
        onBackPressed();
    }
}
