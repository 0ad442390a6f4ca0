/*
 * Covers the My tab's own actions after a fresh owner logs in: the emergency-contact dialog, the
 * SOS dialer intent, the usage-instruction menu, the help pages, the smart-home links and the
 * IFTTT token screen. Each test starts with logInToMyTab and reaches later screens through follow,
 * which checks the class of the activity started last. Dialog views are read through inDialog,
 * which looks in the dialog shown last. assertPage holds the checks shared by every H5Activity
 * page: the code extra, the title and the asset URL.
 */
package com.garnevan.aicamera.my;

import static com.garnevan.aicamera.my.MyTab.click;
import static com.garnevan.aicamera.my.MyTab.clickForToast;
import static com.garnevan.aicamera.my.MyTab.inDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.AiLifeActivity;
import com.garnevan.aicamera.activity.H5Activity;
import com.garnevan.aicamera.activity.IftttConnectionActivity;
import com.garnevan.aicamera.activity.InstructionsActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.UsageInstructionActivity;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The My tab's own features (emergency contact, SOS) and its help and smart-home entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabTest {
    private final MyTab my = new MyTab();

    @After
    public void tearDown() {
        my.close();
    }

    @Test
    public void setEmergencyContact() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        // The log-out entry stays hidden on this tab; logging out happens on the profile screen.
        assertEquals("no log-out button on the tab", View.GONE, main.findViewById(R.id.login_out).getVisibility());
        TextView label = main.findViewById(R.id.tv_set_emergency_contact);
        // Before any contact is stored, the label shows the go-to-set text.
        assertEquals(main.getString(R.string.my_fragment_go_to_set), label.getText().toString());
        click(main, R.id.rl_emergency_contact);
        EditText number = inDialog(R.id.clear_edit_text_contact);
        // Confirming with an empty field only shows the hint toast.
        assertEquals(main.getString(R.string.my_fragment_add_emergency_contact_hint), clickForToast(inDialog(R.id.btn_confirm)));
        number.setText("555 0100");
        // With a number entered, confirm stores it both on the server account (callPhone) and in
        // preferences, and the label switches to has-been-set.
        assertEquals(main.getString(R.string.my_fragment_add_emergency_contact_successfully), clickForToast(inDialog(R.id.btn_confirm)));
        assertEquals("555 0100", my.ownerAccount.callPhone);
        assertEquals("555 0100", UtilSharedPreference.getStringValue(main, "emergency_contact_number"));
        assertEquals(main.getString(R.string.my_fragment_has_been_set), label.getText().toString());
        // Writes a PNG of the main screen under the name my_tab.
        TestEnv.savePng(main, "my_tab");
    }

    @Test
    public void sosOpensTheDialer() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        click(main, R.id.ll_my_police_assistance);
        // With no contact stored, the SOS dialog offers 911.
        assertEquals("911", ((TextView) inDialog(R.id.tv_msg)).getText().toString());
        inDialog(R.id.sure).performClick();
        // Waits up to 2 s for the started intent. ACTION_DIAL only opens the dialer with the
        // number filled in.
        Intent dial = TestEnv.waitForStartedActivity(2000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());

        // Once emergency_contact_number is stored, SOS dials that number instead of 911.
        UtilSharedPreference.saveString(main, "emergency_contact_number", "5550100");
        click(main, R.id.ll_my_police_assistance);
        inDialog(R.id.sure).performClick();
        assertEquals("tel:5550100", TestEnv.waitForStartedActivity(2000).getDataString());
    }

    @Test
    public void usageInstructionsMenu() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        click(main, R.id.tv_usage_instruction);
        UsageInstructionActivity menu = my.follow(UsageInstructionActivity.class);
        click(menu, R.id.tv_first);
        InstructionsActivity guide = my.follow(InstructionsActivity.class);
        // A default of -1 makes a missing FLAG extra fail this check.
        assertEquals(0, guide.getIntent().getIntExtra("FLAG", -1));
    }

    @Test
    public void helpPages() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        click(main, R.id.tv_usage_instruction);
        UsageInstructionActivity menu = my.follow(UsageInstructionActivity.class);
        // The entries map in order to codes 0, 1 and 2, which are also the numbers of the asset
        // files assertPage expects.
        int[] entries = {R.id.tv_Agreement, R.id.tv_private, R.id.tv_common_problems};
        String[] titles = {"User Agreement", "Privacy Policy", "Common Problems"};
        for (int code = 0; code < entries.length; code++) {
            click(menu, entries[code]);
            // The menu screen stays open under each page, so the next entry is clicked on it
            // directly.
            assertPage(my.follow(H5Activity.class), code, titles[code]);
        }
    }

    @Test
    public void smartHomeLinks() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        click(main, R.id.ai_life);
        AiLifeActivity aiLife = my.follow(AiLifeActivity.class);
        int[] entries = {R.id.tv_echo, R.id.tv_google, R.id.tv_ifttt};
        String[] titles = {"Amazon Alexa", "Google Assistant", "IFTTT"};
        for (int i = 0; i < entries.length; i++) {
            click(aiLife, entries[i]);
            // The numbering continues from the help pages, so Alexa, Google and IFTTT are codes 3,
            // 4 and 5.
            assertPage(my.follow(H5Activity.class), 3 + i, titles[i]);
        }
        click(aiLife, R.id.ifttt_enter_bt);
        IftttConnectionActivity ifttt = my.follow(IftttConnectionActivity.class);
        String state = ((TextView) ifttt.findViewById(R.id.tv_ifttt_state)).getText().toString();
        // The state text must show both the owner's login and its numeric user id; the text itself
        // is the failure message.
        assertTrue(state, state.contains(my.owner) && state.contains(String.valueOf(my.ownerAccount.userId)));
        assertEquals(ifttt.getString(R.string.scr_ifttt_token_copied), clickForToast(ifttt.findViewById(R.id.tv_ifttt_copy_token)));
        ClipboardManager clip = (ClipboardManager) ifttt.getSystemService(Context.CLIPBOARD_SERVICE);
        // The token is JSON with the user id as a string; for user id 42 the clip holds
        // {"type":"uid","user_token":"42"}.
        assertEquals("{\"type\":\"uid\",\"user_token\":\"" + my.ownerAccount.userId + "\"}",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Checks one H5Activity page: its code extra, its title, and the last URL its WebView loaded,
     * which must be h5/<code>.html among the app assets.
     */
    private static void assertPage(Activity page, int code, String title) {
        assertEquals(code, page.getIntent().getIntExtra("code", -1));
        // The title is taken as the second text that TestEnv.texts collects from the title layout.
        assertEquals(title, TestEnv.texts(page.findViewById(R.id.tl_h5)).get(1));
        WebView web = page.findViewById(R.id.wv_h5);
        assertEquals("file:///android_asset/h5/" + code + ".html", shadowOf(web).getLastLoadedUrl());
    }
}
