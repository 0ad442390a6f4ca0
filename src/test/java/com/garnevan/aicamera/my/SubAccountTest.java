/*
 * Exercises sub-accounts from the owner's side and from the sub-account's own login.
 * openSubAccounts logs the owner in and opens the sub-account list. From that list, tests delete a
 * row through its swipe-menu button, add an account with its input checks, and grant cameras
 * through ChoiceDeviceActivity, which chooseFor reaches. Results are read from the test cloud
 * server's accounts map and the granted list of each account. Grants are checked once more by
 * logging in as the sub-account and reading its device tab. The last test checks that a
 * sub-account gets not_support for owner-only entries.
 */
package com.garnevan.aicamera.my;

import static com.garnevan.aicamera.my.MyTab.click;
import static com.garnevan.aicamera.my.MyTab.clickForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.ChoiceDeviceActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.PersonalInfoActivity;
import com.garnevan.aicamera.activity.Subaccount2Activity;
import com.garnevan.aicamera.activity.SubaccountActivity;
import com.garnevan.aicamera.view.TitleLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import standin.cloud.CloudServer;

/** Sub-accounts (list and delete, add, choose their cameras) and what a sub-account may not do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubAccountTest {
    /**
     * The fixture links its sub-account to the owner through pId before any test runs.
     */
    private final MyTab my = new MyTab();

    @After
    public void tearDown() {
        my.close();
    }

    private SubaccountActivity openSubAccounts() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        click(main, R.id.tv_son);
        SubaccountActivity list = my.follow(SubaccountActivity.class);
        // Gives the list time to load its rows from the server.
        TestEnv.settle(500);
        return list;
    }

    @Test
    public void listAndDeleteSubAccounts() throws Exception {
        SubaccountActivity list = openSubAccounts();
        ListView rows = list.findViewById(R.id.listView);
        // The fixture made exactly one sub-account for this owner.
        assertEquals(1, rows.getAdapter().getCount());
        MyTab.layout(list);
        // The collected texts also serve as the failure message.
        assertTrue(TestEnv.texts(rows).toString(), TestEnv.texts(rows).toString().contains(my.sub));
        // Position 0 is the only row; its swipe-menu button deletes the sub-account on the server.
        MyTab.swipeMenuButton(list, rows, 0).performClick();
        TestEnv.settle(500);
        assertFalse(TestEnv.CLOUD.accounts.containsKey(my.sub));
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void addSubAccount() throws Exception {
        SubaccountActivity list = openSubAccounts();
        ((TitleLayout) list.findViewById(R.id.tl_focus)).getRightImageView().performClick();
        Subaccount2Activity add = my.follow(Subaccount2Activity.class);
        // unique returns the prefix plus 8 hex characters, 11 characters for "kid", so the cut
        // keeps the name within the 10-character field.
        String kid = MyTab.unique("kid").substring(0, 10);
        ((EditText) add.findViewById(R.id.username)).setText(kid);
        ((EditText) add.findViewById(R.id.pwd)).setText("kidpass");
        assertEquals(add.getString(R.string.added_successfully), clickForToast(add.findViewById(R.id.next)));
        CloudServer.Account child = TestEnv.CLOUD.accounts.get(kid);
        // The new account belongs to the owner through pId, which holds the owner's user id as
        // text.
        assertEquals(String.valueOf(my.ownerAccount.userId), child.pId);
        ChoiceDeviceActivity choose = my.follow(ChoiceDeviceActivity.class);
        // The choice screen receives the new account's user id as the string extra child_userId.
        assertEquals(String.valueOf(child.userId), choose.getIntent().getStringExtra("child_userId"));
        // The add screen closes once it hands over to the choice screen.
        assertTrue(add.isFinishing());
    }

    @Test
    public void addSubAccountChecks() throws Exception {
        SubaccountActivity list = openSubAccounts();
        ((TitleLayout) list.findViewById(R.id.tl_focus)).getRightImageView().performClick();
        Subaccount2Activity add = my.follow(Subaccount2Activity.class);
        EditText name = add.findViewById(R.id.username), pwd = add.findViewById(R.id.pwd);
        View next = add.findViewById(R.id.next);
        // The checks come in order: empty name, empty password, then the characters of the name.
        assertEquals(add.getString(R.string.UserNameEmpty), clickForToast(next));
        name.setText("kid.one");
        assertEquals(add.getString(R.string.PassWordEmpty), clickForToast(next));
        pwd.setText("kidpass");
        // The dot in kid.one breaks the letters-and-digits rule; this toast is literal text, not a
        // resource.
        assertEquals("Sub accounts can only be numbers and letters.", clickForToast(next));
        name.setText("abcdefghijklmno");
        assertEquals("names stop at 10 characters", "abcdefghij", name.getText().toString());
    }

    @Test
    public void chooseCamerasOfSubAccount() throws Exception {
        SubaccountActivity list = openSubAccounts();
        ChoiceDeviceActivity choose = chooseFor(list);
        View right = ((TitleLayout) choose.findViewById(R.id.tl_device)).getRightImageView();
        // The save button in the title bar stays hidden until a camera is toggled.
        assertEquals("nothing to save yet", View.GONE, right.getVisibility());
        camera(choose, my.cam1.deviceName).performClick();
        assertEquals(View.VISIBLE, right.getVisibility());
        // A first grant reports added_successfully; a change to an existing grant reports
        // successfully_modified.
        assertEquals(choose.getString(R.string.added_successfully), clickForToast(right));
        assertEquals(Collections.singletonList(my.cam1.deviceId), my.subAccount.granted);
        assertTrue(choose.isFinishing());
        // Finishing the choice screen also starts a ChoiceDeviceActivity without extras, which
        // finishes at once.
        assertTrue("the screen it opens without extras closes at once", my.follow(ChoiceDeviceActivity.class).isFinishing());

        // Back on the refreshed list: give the other camera instead (one added, one taken back).
        my.back(list);
        // The list was stopped while the choice screen covered it and has now been restarted and
        // resumed.
        choose = chooseFor(list);
        camera(choose, my.cam2.deviceName).performClick();
        // Tapping cam2 adds it and tapping the already granted cam1 takes it back, which leaves
        // only cam2.
        camera(choose, my.cam1.deviceName).performClick();
        right = ((TitleLayout) choose.findViewById(R.id.tl_device)).getRightImageView();
        assertEquals(choose.getString(R.string.successfully_modified), clickForToast(right));
        assertEquals(Collections.singletonList(my.cam2.deviceId), my.subAccount.granted);

        // The sub-account logs in and its camera list holds only the camera given to it.
        my.close();
        // close destroyed the owner's screens, and the sub-account logs in with the fixture's
        // password.
        MainActivity main = my.logInToMyTab(my.sub, MyTab.PWD);
        click(main, R.id.main_rb_device);
        // Gives the device tab a second to load its cameras before layout makes the rows.
        TestEnv.settle(1000);
        MyTab.layout(main);
        // The texts come from the whole window, so the check covers every row on the tab.
        String texts = TestEnv.texts(main.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains(my.cam2.deviceName));
        assertFalse(texts, texts.contains(my.cam1.deviceName));
    }

    /** Taps the sub-account's row: the camera choice opens (over the list) and loads the owner's cameras. */
    private ChoiceDeviceActivity chooseFor(SubaccountActivity list) throws Exception {
        ListView rows = list.findViewById(R.id.listView);
        MyTab.layout(list);
        // layout_parent is the tappable area of the first row, the only sub-account.
        rows.getChildAt(0).findViewById(R.id.layout_parent).performClick();
        // Pauses and stops the list as Android does when the choice screen covers it, so that back
        // can later restart and resume it.
        my.covered(list);
        ChoiceDeviceActivity choose = my.follow(ChoiceDeviceActivity.class);
        TestEnv.settle(500);
        MyTab.layout(choose);
        // Both of the owner's cameras are offered.
        assertEquals(2, ((RecyclerView) choose.findViewById(R.id.recyclerVie)).getAdapter().getItemCount());
        return choose;
    }

    /**
     * Searches only the rows the RecyclerView has laid out for a device name that contains the
     * given name, and fails with AssertionError when none matches.
     */
    private static View camera(ChoiceDeviceActivity choose, String name) {
        RecyclerView list = choose.findViewById(R.id.recyclerVie);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_device_name)).getText().toString().contains(name)) {
                return row.findViewById(R.id.layout_parent);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void subAccountIsRefusedOwnerEntries() throws Exception {
        // The sub-account reaches the same My tab, but each owner-only entry only shows
        // not_support.
        MainActivity main = my.logInToMyTab(my.sub, MyTab.PWD);
        String notSupport = main.getString(R.string.not_support);
        assertEquals(notSupport, clickForToast(main.findViewById(R.id.tv_son)));
        assertEquals(notSupport, clickForToast(main.findViewById(R.id.tv_sbList)));
        click(main, R.id.userimg);
        PersonalInfoActivity info = my.follow(PersonalInfoActivity.class);
        assertEquals(notSupport, clickForToast(info.findViewById(R.id.passwdLayout)));
        assertEquals(notSupport, clickForToast(info.findViewById(R.id.tv_delete_data)));
        // The refused delete leaves the sub-account on the server.
        assertTrue(TestEnv.CLOUD.accounts.containsKey(my.sub));
    }
}
