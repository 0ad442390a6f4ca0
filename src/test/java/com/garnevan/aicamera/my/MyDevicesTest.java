/*
 * Drives the owner's device list and the region screen through Robolectric, starting each test
 * from a fresh MyTab fixture with an owner, two simulated cameras on the test cloud server and a
 * logged-in session. renameAndRemoveMyCameras edits a row's name field, deletes a row through its
 * swipe-menu button, and checks both the list and the server records. sendRegionToCamera takes the
 * second camera off line and waits until the online list in shared preferences names the first. It
 * then picks a device, province and city from the screen's popup lists and checks the region text
 * the simulated camera receives.
 */
package com.garnevan.aicamera.my;

import static com.garnevan.aicamera.my.MyTab.click;
import static com.garnevan.aicamera.my.MyTab.clickForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.CriminalActivity;
import com.garnevan.aicamera.activity.DeviceActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.sim.SimCameras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** My devices (rename, remove) and the region data sent to a camera over MQTT. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDevicesTest {
    /**
     * JUnit builds one instance per test method, so every test gets its own accounts and cameras
     * with random names and ids.
     */
    private final MyTab my = new MyTab();

    @After
    public void tearDown() {
        // Destroys the screens this test opened, last first, so that they leave EventBus and the
        // MQTT broker before the next test starts.
        my.close();
    }

    @Test
    public void renameAndRemoveMyCameras() throws Exception {
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        click(main, R.id.tv_sbList);
        // follow fails unless the screen started last is DeviceActivity.
        DeviceActivity devices = my.follow(DeviceActivity.class);
        TestEnv.settle(500);
        ListView list = devices.findViewById(R.id.listView);
        // ListView makes child rows only during layout, so getChildAt(0) needs this call first.
        MyTab.layout(devices);
        // Two rows, cam1 and cam2, both made by the fixture.
        assertEquals(2, list.getAdapter().getCount());
        EditText name = list.getChildAt(0).findViewById(R.id.et_num);
        assertEquals(my.cam1.deviceName, name.getText().toString());
        name.setText("Front door");
        // The reset comes right before the action, so awaitToast returns only the toast this edit
        // produces.
        org.robolectric.shadows.ShadowToast.reset();
        // Pressing Done on the keyboard commits the rename, and the server record of cam1 is
        // expected to follow.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(devices.getString(R.string.successfully_modified), MyTab.awaitToast());
        assertEquals("Front door", my.cam1.deviceName);

        // Position 1 is cam2. swipeMenuButton lays the screen out and returns the hidden delete
        // button, so it is clicked without a swipe gesture.
        MyTab.swipeMenuButton(devices, list, 1).performClick();
        TestEnv.settle(500);
        assertFalse(TestEnv.CLOUD.cameras.containsKey(my.cam2.deviceId));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void sendRegionToCamera() throws Exception {
        // With cam2 off line, choosing it in the device popup later gives the not-online toast.
        SimCameras.get(my.cam2.deviceId).setOnline(false);
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        // The Device tab's MQTT CHECK replies mark the cameras that are on line.
        for (int i = 0; i < 100 && !String.valueOf(UtilSharedPreference.getStringValue(main, "DEVICEONLINE")).contains(my.cam1.deviceId); i++) {
            // Polls up to 100 times at 100 ms each, about 10 s. String.valueOf turns a missing
            // value into "null", so contains never meets a null.
            TestEnv.settle(100);
        }
        click(main, R.id.tv_zf);
        CriminalActivity criminal = my.follow(CriminalActivity.class);
        TestEnv.settle(500);
        TextView device = criminal.findViewById(R.id.chose_device), province = criminal.findViewById(R.id.chose_provice),
                city = criminal.findViewById(R.id.chose_city);
        // The same toast answers both a confirm with nothing chosen and a city tap before a
        // province.
        String fill = criminal.getString(R.string.input_nickname);
        assertEquals("nothing chosen", fill, clickForToast(criminal.findViewById(R.id.tv_sure)));
        assertEquals("city before province", fill, clickForToast(criminal.findViewById(R.id.layout_three)));

        // Each pick needs its popup opened again.
        click(criminal, R.id.layout_one);
        // Row 1 is cam2, which is off line, so it is refused.
        assertEquals(criminal.getString(R.string.device_not_online), clickForToast(item(criminal, "devicePop", 1, R.id.parent_layout)));
        click(criminal, R.id.layout_one);
        // Row 0 is cam1, which is on line, so its name fills chose_device.
        item(criminal, "devicePop", 0, R.id.parent_layout).performClick();
        assertEquals(my.cam1.deviceName, device.getText().toString());
        click(criminal, R.id.layout_two);
        item(criminal, "provicePop", 1, R.id.provice_layout).performClick();
        click(criminal, R.id.layout_three);
        item(criminal, "cityPop", 1, R.id.provice_layout).performClick();
        assertEquals("Guangdong", province.getText().toString());
        assertEquals("Shenzhen", city.getText().toString());

        // Confirm sends the choice, and the simulated camera stores it under CRIMINAL when the
        // message arrives.
        click(criminal, R.id.tv_sure);
        // Delivery is asynchronous, so this polls up to 100 times at 50 ms each until the value is
        // no longer empty.
        for (int i = 0; i < 100 && SimCameras.get(my.cam1.deviceId).state.get("CRIMINAL").isEmpty(); i++) TestEnv.settle(50);
        // The province comes first, then the city, joined by a comma.
        assertEquals("Guangdong,Shenzhen", SimCameras.get(my.cam1.deviceId).state.get("CRIMINAL"));
        assertTrue("the choices are cleared", device.getText().length() == 0 && province.getText().length() == 0 && city.getText().length() == 0);
    }

    /** A row of one of the screen's drop-down lists (popup windows), laid out. */
    private static View item(CriminalActivity activity, String popup, int position, int id) throws Exception {
        // Reads the private PopupWindow field by name through reflection; a wrong name throws
        // NoSuchFieldException and fails the test.
        java.lang.reflect.Field f = CriminalActivity.class.getDeclaredField(popup);
        f.setAccessible(true);
        View content = ((PopupWindow) f.get(activity)).getContentView();
        // Measures the content at 480 px wide and at most 800 px tall, then lays it out at the
        // measured height, so that the RecyclerView has rows before getChildAt reads them.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        RecyclerView list = content.findViewById(R.id.recyclerVie);
        View row = list.getChildAt(position);
        // Returns the row itself when its root carries the id, and otherwise searches its
        // descendants, which gives null if none match.
        return row.getId() == id ? row : row.findViewById(id);
    }
}
