/*
 * Tests the profile screen opened from the My tab's avatar: log out, account-data deletion, the
 * password change and its field checks, the nickname change and a new avatar. openProfile logs in
 * and follows to PersonalInfoActivity. The checks then read the test cloud server's account
 * records, shared preferences and toasts. changeNickname runs the main screen's lifecycle by hand
 * through covered and back, so the tab's display after the return can be checked.
 * changeAvatarFromGallery feeds a generated JPEG as a gallery result, then fetches the uploaded
 * picture from the URL the server stored.
 */
package com.garnevan.aicamera.my;

import static com.garnevan.aicamera.my.MyTab.click;
import static com.garnevan.aicamera.my.MyTab.clickForToast;
import static com.garnevan.aicamera.my.MyTab.inDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.PersonalInfoActivity;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

/** The profile screen the My tab's avatar opens (log out, delete data, password, nickname, avatar). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoTest {
    /**
     * Each test method gets its own owner and sub-account, linked through pId.
     */
    private final MyTab my = new MyTab();

    @After
    public void tearDown() {
        my.close();
    }

    /**
     * Every caller in this class passes the owner.
     */
    private PersonalInfoActivity openProfile(String name) throws Exception {
        MainActivity main = my.logInToMyTab(name, MyTab.PWD);
        click(main, R.id.userimg);
        return my.follow(PersonalInfoActivity.class);
    }

    @Test
    public void logOut() throws Exception {
        PersonalInfoActivity info = openProfile(my.owner);
        assertEquals(my.owner, ((TextView) info.findViewById(R.id.tv_account)).getText().toString());
        click(info, R.id.tv_exit);
        // Logging out must lead to the login screen.
        my.follow(LoginActivity.class);
        // The user id drops to 0 and the nickname is emptied, while USERNAME still holds the login
        // name.
        assertEquals(0, UtilSharedPreference.getIntValue(info, "USERUID"));
        assertTrue(TextUtils.isEmpty(UtilSharedPreference.getStringValue(info, "NICKNAME")));
        assertEquals(my.owner, UtilSharedPreference.getStringValue(info, "USERNAME"));
        // The server account's push registration id is emptied as part of logging out.
        assertEquals("the push id is dropped on the server", "", my.ownerAccount.registerId);
        // The profile screen finishes as well.
        assertTrue("every screen closes", info.isFinishing());
    }

    @Test
    public void deleteAccountData() throws Exception {
        PersonalInfoActivity info = openProfile(my.owner);
        click(info, R.id.tv_delete_data);
        assertEquals(info.getString(R.string.delete_title), ((TextView) inDialog(R.id.tv_title)).getText().toString());
        // The toast is plain text rather than a string resource, and it appears after the server
        // replies; awaitToast waits up to 10 s for it.
        assertEquals("Account data deleted", clickForToast(inDialog(R.id.sure)));
        my.follow(LoginActivity.class);
        assertFalse(TestEnv.CLOUD.accounts.containsKey(my.owner));
        // Deleting the owner also removes the sub-account the fixture linked to it.
        assertFalse("its sub-account goes too", TestEnv.CLOUD.accounts.containsKey(my.sub));
        // Unlike log-out, deletion clears the saved login name.
        assertTrue(TextUtils.isEmpty(UtilSharedPreference.getStringValue(info, "USERNAME")));
    }

    @Test
    public void changePassword() throws Exception {
        PersonalInfoActivity info = openProfile(my.owner);
        click(info, R.id.passwdLayout);
        ((EditText) inDialog(R.id.clear_edit_old_psd)).setText(MyTab.PWD);
        ((EditText) inDialog(R.id.clear_edit_new_psd)).setText("newpass2");
        ((EditText) inDialog(R.id.clear_edit_new_psd_again)).setText("newpass2");
        assertEquals(info.getString(R.string.update_successful), clickForToast(inDialog(R.id.btn_confirm)));
        // The server record now holds the new password.
        assertEquals("newpass2", my.ownerAccount.pwd);
    }

    @Test
    public void passwordDialogChecks() throws Exception {
        PersonalInfoActivity info = openProfile(my.owner);
        click(info, R.id.passwdLayout);
        EditText old = inDialog(R.id.clear_edit_old_psd), pwd = inDialog(R.id.clear_edit_new_psd),
                again = inDialog(R.id.clear_edit_new_psd_again);
        // The fields are checked in order (old, new, repeat), and each empty one has its own
        // toast, so filling one field at a time shows every message in turn.
        assertEquals(info.getString(R.string.enter_old_psd), clickForToast(inDialog(R.id.btn_confirm)));
        old.setText(MyTab.PWD);
        assertEquals(info.getString(R.string.enter_new_psd), clickForToast(inDialog(R.id.btn_confirm)));
        pwd.setText("abc12");
        assertEquals(info.getString(R.string.enter_new_psd_again), clickForToast(inDialog(R.id.btn_confirm)));
        again.setText("abc13");
        // Two different new passwords give passwords_do_not_match.
        assertEquals(info.getString(R.string.passwords_do_not_match), clickForToast(inDialog(R.id.btn_confirm)));
        old.setText("wrong");
        again.setText("abc12");
        // Once the new passwords match, the wrong old password reaches the server, and the
        // server's refusal text becomes the toast.
        assertEquals("the server refuses a wrong old password", "Old password is incorrect", clickForToast(inDialog(R.id.btn_confirm)));
        // No refused attempt changed the password on the server.
        assertEquals(MyTab.PWD, my.ownerAccount.pwd);
    }

    @Test
    public void changeNickname() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        click(main, R.id.userimg);
        // Unlike openProfile, the main screen is paused and stopped as the profile covers it, so
        // that back can restart and resume it later.
        my.covered(main);
        PersonalInfoActivity info = my.follow(PersonalInfoActivity.class);
        click(info, R.id.nickNameLayout);
        EditText name = inDialog(R.id.clear_edit_text_contact);
        // The dialog starts with the current nickname, which for this new account is its login
        // name.
        assertEquals(my.owner, name.getText().toString());
        name.setText("");
        assertEquals(info.getString(R.string.enter_nickname), clickForToast(inDialog(R.id.btn_confirm)));
        name.setText("Grandma's house");
        // The field keeps only the first 10 characters, so "Grandma's house" becomes "Grandma's "
        // with its trailing space.
        assertEquals("at most 10 characters", "Grandma's ", name.getText().toString());
        assertEquals(info.getString(R.string.update_successful), clickForToast(inDialog(R.id.btn_confirm)));
        assertEquals("Grandma's ", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("Grandma's ", UtilSharedPreference.getStringValue(info, "NICKNAME"));
        // One confirm updates the profile row, the NICKNAME preference and the server record.
        assertEquals("Grandma's ", my.ownerAccount.nickname);
        info.onBackPressed();
        // back restarts and resumes the main screen and waits 500 ms, after which the tab's
        // camera_name shows the new nickname.
        my.back(main);
        assertEquals("the My tab shows it", "Grandma's ", ((TextView) main.findViewById(R.id.camera_name)).getText().toString());
    }

    @Test
    public void changeAvatarFromGallery() throws Exception {
        PersonalInfoActivity info = openProfile(my.owner);
        // The picked photo is a 64×64 red JPEG at quality 90, saved in the app's cache directory.
        File photo = new File(info.getCacheDir(), "me.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(photo.toPath(), jpeg.toByteArray());
        click(info, R.id.avatarLayout);
        inDialog(R.id.photo_album).performClick();
        // Robolectric records the ACTION_GET_CONTENT picker request instead of launching anything.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The reset comes before the result, so awaitToast sees only the upload's toast.
        ShadowToast.reset();
        // Delivers the file URI as the picker's RESULT_OK reply, and the screen then uploads the
        // file.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(info.getString(R.string.update_successful), MyTab.awaitToast());
        // HEAD in preferences keeps the local file path, not a server URL.
        assertEquals(photo.getAbsolutePath(), UtilSharedPreference.getStringValue(info, "HEAD"));
        // The address the next login hands to the app (HEAD) serves the uploaded picture.
        String url = my.ownerAccount.headPoritraitUrl;
        try (InputStream in = new URL(url).openStream()) {
            // The key is the part of the URL from "head/" on; for a URL ending in head/a.jpg the
            // bytes served must equal images.get("head/a.jpg").
            assertArrayEquals(TestEnv.CLOUD.images.get(url.substring(url.indexOf("head/"))), in.readAllBytes());
        }
    }
}
