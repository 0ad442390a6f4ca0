/*
 * Exercises LoginActivity and the server choice it shares with RegistActivity, using accounts
 * created in TestEnv.CLOUD. openLogin, pickServer and account are package-level helpers that
 * RegistTest also calls. account gives each call a distinct login name, so tests do not collide in
 * the shared CLOUD. Results are read back through UtilSharedPreference keys, the static
 * BaseUrl.sIPAddress, started Intents and toasts. Login replies arrive asynchronously, so the
 * tests wait with TestEnv.waitForStartedActivity or waitUntil before asserting.
 */
package com.garnevan.aicamera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.InstructionsActivity;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.RegistActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.CloudServer;

/** Server choice on the login and register screens, and logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * This counter is shared by every account call in the JVM. Combined with System.nanoTime, it
     * keeps login names distinct even when two calls read the same clock value.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new account on the cloud stand-in. */
    static CloudServer.Account account(String pwd) {
        return TestEnv.CLOUD.addAccount("login" + COUNT.incrementAndGet() + "-" + System.nanoTime() + "@example.com", pwd);
    }

    /** The login screen as the app opens it (splash, logout, session expiry). */
    static LoginActivity openLogin() {
        JumpActivityManager.getInstance().jumLoginActivity(RuntimeEnvironment.getApplication());
        // The jump only records the Intent. Here it is taken from the queue and opened as a real
        // activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return TestEnv.open(LoginActivity.class, intent).get();
    }

    /** Opens the server popup of a screen by tapping its row and picks the row at position. */
    static void pickServer(Activity screen, int rowId, int position) throws Exception {
        screen.findViewById(rowId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The settle lets the popup's RecyclerView lay out its rows.
        // findViewHolderForAdapterPosition returns null for a row that is not yet bound, and the
        // click would then fail. A pick must also close the popup, as the final assert checks.
        TestEnv.settle(100);
        RecyclerView rows = popup.getContentView().findViewById(R.id.recyclerVie);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertFalse(popup.isShowing());
    }

    private static void type(Activity screen, String user, String pwd) {
        ((EditText) screen.findViewById(R.id.username)).setText(user);
        ((EditText) screen.findViewById(R.id.pwd)).setText(pwd);
    }

    @Test
    public void serverChoiceChangesTheLabelAndWhatIsSaved() throws Exception {
        LoginActivity login = openLogin();
        TextView label = login.findViewById(R.id.tv_server);
        // With nothing saved, the label starts at north_america_one.
        assertEquals(app.getString(R.string.north_america_one), label.getText().toString());
        // Row 2 of the login popup is europe. Picking it both saves the address under
        // server_ip_address and sets BaseUrl.sIPAddress.
        pickServer(login, R.id.tv_server, 2);
        assertEquals(app.getString(R.string.europe), label.getText().toString());
        assertEquals("203.0.113.20", UtilSharedPreference.getStringValue(app, "server_ip_address"));
        assertEquals("203.0.113.20", BaseUrl.sIPAddress);
        // A fresh login screen reads the saved choice back into its label.
        TextView again = openLogin().findViewById(R.id.tv_server);
        assertEquals(app.getString(R.string.europe), again.getText().toString());

        // The register screen has its own two areas and does not save the choice.
        login.findViewById(R.id.regist).performClick();
        Activity regist = TestEnv.open(RegistActivity.class, shadowOf(app).getNextStartedActivity()).get();
        TestEnv.settle(100);
        // Row 1 of the register popup is china_one. It changes BaseUrl.sIPAddress, while the saved
        // server_ip_address keeps the earlier login choice.
        pickServer(regist, R.id.server_layout, 1);
        assertEquals(app.getString(R.string.china_one), ((TextView) regist.findViewById(R.id.tv_server)).getText().toString());
        assertEquals("203.0.113.2", BaseUrl.sIPAddress);
        assertEquals("203.0.113.20", UtilSharedPreference.getStringValue(app, "server_ip_address"));
    }

    @Test
    public void loginStoresTheProfileAndShowsTheGuideOnlyTheFirstTime() throws Exception {
        CloudServer.Account first = account("secret1");
        CloudServer.Account second = account("secret2");

        LoginActivity login = openLogin();
        type(login, first.loginName, "secret1");
        login.findViewById(R.id.login).performClick();
        // The login request completes asynchronously, so this waits up to 10 s for the next
        // started Intent.
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());
        // FLAG 1 is the guide's first-login mode, the one whose last page opens MainActivity.
        assertEquals(1, next.getIntExtra("FLAG", 0));
        assertTrue(login.isFinishing());
        assertEquals(first.loginName, UtilSharedPreference.getStringValue(app, "USERNAME"));
        assertEquals(first.loginName, UtilSharedPreference.getStringValue(app, "LOGINNAMEKEY"));
        assertEquals(first.nickname, UtilSharedPreference.getStringValue(app, "NICKNAME"));
        assertEquals(first.userId, UtilSharedPreference.getIntValue(app, "USERUID"));
        // No server was picked in this test, so login saves the address of the default
        // north_america_one choice.
        assertEquals("203.0.113.10", UtilSharedPreference.getStringValue(app, "server_ip_address"));

        // MainActivity stores FIRST when it opens; from then on a login goes straight to it.
        UtilSharedPreference.saveString(app, "FIRST", "FIRST");
        login = openLogin();
        // The name field is prefilled from the USERNAME saved by the previous login.
        assertEquals(first.loginName, ((EditText) login.findViewById(R.id.username)).getText().toString());
        type(login, second.loginName, "secret2");
        login.findViewById(R.id.login).performClick();
        next = TestEnv.waitForStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.userId, UtilSharedPreference.getIntValue(app, "USERUID"));
        assertEquals(second.loginName, UtilSharedPreference.getStringValue(app, "USERNAME"));
    }

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() throws Exception {
        CloudServer.Account account = account("right");
        LoginActivity login = openLogin();
        TextView button = login.findViewById(R.id.login);
        // The button stays disabled until both fields hold text, and a password of only spaces
        // counts as empty.
        assertFalse(button.isEnabled());
        type(login, account.loginName, "");
        assertFalse(button.isEnabled());
        type(login, account.loginName, "   ");
        assertFalse(button.isEnabled());
        type(login, account.loginName, "wrong");
        assertTrue(button.isEnabled());

        button.performClick();
        // The toast carries the server's message, which arrives only after the request completes.
        assertTrue(TestEnv.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The user id stays at 0, so no profile was stored for the failed attempt.
        assertEquals(0, UtilSharedPreference.getIntValue(app, "USERUID"));
    }

    @Test
    public void clearingTheAccountFieldForgetsTheSavedName() throws Exception {
        UtilSharedPreference.saveString(app, "USERNAME", "kept@example.com");
        LoginActivity login = openLogin();
        EditText name = login.findViewById(R.id.username);
        assertEquals("kept@example.com", name.getText().toString());
        name.requestFocus();
        long now = SystemClock.uptimeMillis();
        // A tap on the clear icon at the right end of the field.
        name.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, name.getWidth() - name.getPaddingRight() - 4, name.getHeight() / 2f, 0));
        TestEnv.settle(50);
        assertEquals("", name.getText().toString());
        // The tap also empties the saved USERNAME, not only the text shown.
        assertEquals("", UtilSharedPreference.getStringValue(app, "USERNAME"));
    }
}
