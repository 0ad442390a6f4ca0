/*
 * Sends feedback from the My tab, once with an attached picture and once through the form's
 * checks. Each test logs in the owner and opens the feedback screen through openFeedback, then
 * fills the four text fields with fill and reads the result from the toast and from the cloud
 * server's feedback list. The send test checks the stored contact, phone model, text and picture
 * count; the checks test confirms that no refused form reaches the server.
 */
package com.garnevan.aicamera.my;

import static com.garnevan.aicamera.my.MyTab.click;
import static com.garnevan.aicamera.my.MyTab.clickForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.FeedBackActivity;
import com.garnevan.aicamera.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import standin.cloud.CloudServer;

/** Feedback from the My tab, with a picture, and the checks of its form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    /**
     * Shared login and activity helper; closed after each test.
     */
    private final MyTab my = new MyTab();

    @After
    public void tearDown() {
        my.close();
    }

    /**
     * Each test starts from a fresh login and the feedback screen opened from the My tab.
     */
    private FeedBackActivity openFeedback() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        click(main, R.id.tv_feedback);
        return my.follow(FeedBackActivity.class);
    }

    @Test
    public void sendFeedbackWithAPicture() throws Exception {
        FeedBackActivity feedback = openFeedback();
        // A unique suffix tells this feedback apart from others already on the server.
        String text = "The night view is dark " + MyTab.unique("#");
        fill(feedback, my.owner, "Pixel 8", "20200101", text);
        // An 80 by 60 blue JPEG is written to the cache so the picker can return a real file path.
        File photo = new File(feedback.getCacheDir(), "issue.jpg");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(photo.toPath(), jpeg.toByteArray());
        click(feedback, R.id.feedBackIvOne);
        // The picture slot starts the image selector for a result; it is answered with the photo's
        // path under "select_result".
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()))));
        // The delete icon shows only once the first picture slot holds an image.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedbackDeleteOne).getVisibility());

        assertEquals(feedback.getString(R.string.feedback_success), clickForToast(feedback.findViewById(R.id.tv_tijiao)));
        // New feedback is appended, so the last entry is the one just sent.
        CloudServer.Feedback sent = TestEnv.CLOUD.feedbacks.get(TestEnv.CLOUD.feedbacks.size() - 1);
        assertEquals(text, sent.content);
        assertEquals(my.owner, sent.contact);
        assertEquals("Pixel 8", sent.phoneType);
        assertEquals(1, sent.images.size());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackFormChecks() throws Exception {
        FeedBackActivity feedback = openFeedback();
        // Counted first so the end can prove that no refused form was stored.
        int before = TestEnv.CLOUD.feedbacks.size();
        View send = feedback.findViewById(R.id.tv_tijiao);
        // The checks run in order: contact, email format, phone model, device version, then
        // feedback text; each fill fixes only the earlier fault.
        assertEquals(feedback.getString(R.string.contact_information), clickForToast(send));
        // A contact that is not an email address is refused by the format check.
        fill(feedback, "not-an-address", "", "", "");
        assertEquals(feedback.getString(R.string.email_address_is_incorrect), clickForToast(send));
        fill(feedback, my.owner, "", "", "");
        assertEquals(feedback.getString(R.string.enter_your_cellphone_model), clickForToast(send));
        fill(feedback, my.owner, "Pixel 8", "", "");
        assertEquals(feedback.getString(R.string.enter_the_device_version), clickForToast(send));
        // Text of spaces only counts as empty.
        fill(feedback, my.owner, "Pixel 8", "20200101", "  ");
        assertEquals(feedback.getString(R.string.enter_feedback), clickForToast(send));
        assertEquals("nothing was sent", before, TestEnv.CLOUD.feedbacks.size());
    }

    /**
     * All four fields are set on every call, so each call replaces the earlier values.
     */
    private static void fill(Activity a, String contact, String model, String version, String text) {
        ((EditText) a.findViewById(R.id.input_contact)).setText(contact);
        ((EditText) a.findViewById(R.id.input_model)).setText(model);
        ((EditText) a.findViewById(R.id.input_version)).setText(version);
        ((EditText) a.findViewById(R.id.et_input)).setText(text);
    }
}
