/*
 * Covers RegistActivity in its register and reset-password modes, reached by tapping a link on
 * LoginTest.openLogin's screen. The tests fill the email and two password fields, tap the regist
 * button and read the outcome from the toast, the activity's finishing state and the accounts map
 * of TestEnv.CLOUD. The last two tests destroy the screen right after the tap. They then wait for
 * the button to be enabled again, which shows that a reply or a failed request arriving after
 * destroy is still handled.
 */
package com.garnevan.aicamera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.RegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** Registering by e-mail and resetting a forgotten password, both on RegistActivity with EmailRegistFragment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps "regist" or "findpwd" on the login screen and opens the screen it starts. */
    private RegistActivity openFromLogin(int linkId) throws Exception {
        LoginActivity login = LoginTest.openLogin();
        login.findViewById(linkId).performClick();
        // The settle lets the fragment attach, so the email and password fields can be found on
        // the activity.
        RegistActivity regist = TestEnv.open(RegistActivity.class, shadowOf(app).getNextStartedActivity()).get();
        TestEnv.settle(100);
        return regist;
    }

    private static void fill(Activity screen, String email, String pwd, String confirm) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.twp_pwd)).setText(confirm);
    }

    private static String toastAfter(View button) throws InterruptedException {
        button.performClick();
        // If an earlier toast is still recorded, this wait passes at once and returns that stale
        // text. Callers therefore reset ShadowToast between taps.
        assertTrue(TestEnv.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerCreatesTheAccount() throws Exception {
        RegistActivity regist = openFromLogin(R.id.regist);
        assertEquals(app.getString(R.string.register_email_title), ((TextView) regist.findViewById(R.id.tv_register_title)).getText().toString());
        // nanoTime keeps the address new in the shared CLOUD, whose accounts are keyed by e-mail.
        String email = "new" + System.nanoTime() + "@example.com";
        fill(regist, email, "pass123", "pass123");
        ((CheckBox) regist.findViewById(R.id.box_agree)).setChecked(true);
        // This ends the checkbox's state animation, so the screenshot shows it already checked.
        regist.getWindow().getDecorView().jumpDrawablesToCurrentState();
        TestEnv.savePng(regist, "register");

        assertEquals(app.getString(R.string.email_sent_successfully), toastAfter(regist.findViewById(R.id.regist)));
        assertTrue(regist.isFinishing());
        // The stored password shows that the server received the form with the right fields.
        CloudServer.Account account = TestEnv.CLOUD.accounts.get(email);
        assertEquals("pass123", account.pwd);
    }

    @Test
    public void registerNeedsTheAgreementAndMatchingPasswords() throws Exception {
        RegistActivity regist = openFromLogin(R.id.regist);
        TextView button = regist.findViewById(R.id.regist);
        CheckBox agree = regist.findViewById(R.id.box_agree);
        String email = "mismatch" + System.nanoTime() + "@example.com";
        fill(regist, email, "pass123", "");
        agree.setChecked(true);
        // The button needs the email, both passwords and the ticked agreement. Each of the first
        // two cases lacks one of them.
        assertFalse("empty confirm field", button.isEnabled());
        fill(regist, email, "pass123", "pass124");
        agree.setChecked(false);
        assertFalse("agreement not checked", button.isEnabled());
        agree.setChecked(true);
        assertTrue(button.isEnabled());

        // Mismatched passwords are refused on the phone: no account appears in CLOUD and the
        // screen stays open.
        assertEquals(app.getString(R.string.passwords_do_not_match), toastAfter(button));
        assertFalse(TestEnv.CLOUD.accounts.containsKey(email));
        assertFalse(regist.isFinishing());

        // An account that exists already: the server's message.
        CloudServer.Account taken = LoginTest.account("old");
        fill(regist, taken.loginName, "pass123", "pass123");
        // Without this reset, the mismatch toast from above would satisfy the wait in toastAfter
        // at once.
        ShadowToast.reset();
        assertEquals("Account already exists", toastAfter(button));
        // The taken account keeps its password; the form did not overwrite it.
        assertEquals("old", taken.pwd);
    }

    @Test
    public void resetChangesThePassword() throws Exception {
        CloudServer.Account account = LoginTest.account("forgotten");
        RegistActivity reset = openFromLogin(R.id.findpwd);
        assertEquals(app.getString(R.string.Forget_Password), ((TextView) reset.findViewById(R.id.tv_register_title)).getText().toString());
        // In reset mode the agreement row is hidden and the button reads confirm. The button is
        // enabled without any checkbox.
        assertEquals(View.GONE, reset.findViewById(R.id.rl_agree).getVisibility());
        TextView button = reset.findViewById(R.id.regist);
        assertEquals(app.getString(R.string.confirm), button.getText().toString());
        fill(reset, account.loginName, "renewed", "renewed");
        assertTrue(button.isEnabled());

        assertEquals(app.getString(R.string.email_sent_successfully), toastAfter(button));
        assertTrue(reset.isFinishing());
        // The same Account object held in CLOUD now holds the new password.
        assertEquals("renewed", account.pwd);
    }

    /** Fills the register screen, taps the button and closes the screen before the reply is delivered. */
    private TextView registerAndLeave(String email) throws Exception {
        LoginTest.openLogin().findViewById(R.id.regist).performClick();
        // The controller is kept so the activity can be driven through its lifecycle below.
        ActivityController<RegistActivity> controller = TestEnv.open(RegistActivity.class, shadowOf(app).getNextStartedActivity());
        TestEnv.settle(100);
        fill(controller.get(), email, "pass123", "pass123");
        ((CheckBox) controller.get().findViewById(R.id.box_agree)).setChecked(true);
        TextView button = controller.get().findViewById(R.id.regist);
        button.performClick();
        // The screen is paused, stopped and destroyed right after the tap, before the reply has
        // had a chance to be delivered.
        controller.pause().stop().destroy();
        return button;
    }

    @Test
    public void replyAfterTheScreenIsClosed() throws Exception {
        String email = "left" + System.nanoTime() + "@example.com";
        TextView button = registerAndLeave(email);
        // The button becoming enabled again is taken as the sign that the reply reached the
        // destroyed screen's handler.
        assertTrue("the reply is handled", TestEnv.waitUntil(button::isEnabled, 10000));
        assertTrue(TestEnv.CLOUD.accounts.containsKey(email));
    }

    @Test
    public void failureAfterTheScreenIsClosed() throws Exception {
        // The system property redirects the app's server for this test. The finally block restores
        // it through TestEnv.useOwnCloud, even when an assertion fails.
        System.setProperty("aicamera.server", "http://127.0.0.1:1"); // nothing listens there
        try {
            TextView button = registerAndLeave("unsent" + System.nanoTime() + "@example.com");
            assertTrue("the failure is handled", TestEnv.waitUntil(button::isEnabled, 10000));
        } finally {
            TestEnv.useOwnCloud();
        }
    }
}
