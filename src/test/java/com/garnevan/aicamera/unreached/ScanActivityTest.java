/*
 * Drives ScanActivity directly: startAndShow opens it through TestEnv and calls every
 * surfaceCreated callback on the preview's fake holder. show then pushes one NV21 frame, built by
 * frame, through Robolectric's shadow camera and waits for the decode. show and the assertions
 * both depend on the camera held in scanManager. A URL code only raises a toast and leaves the
 * screen open, and the title bar's left view then cancels it. c=LAN-UID-0001&p=123456 finishes the
 * screen with RESULT_OK and that text as msg, even after a refused frame.
 */
package com.garnevan.aicamera.unreached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** ScanActivity started directly; the camera (Robolectric's) shows it a QR code generated with ZXing. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * Preview size set before every frame; it must match the buffer from frame, where the 200x200
     * code sits with 60 pixels left and right and 20 above and below.
     */
    private static final int W = 320, H = 240;

    @Test
    public void aLanCodeIsReturnedAsMsgAlsoAfterARefusedOne() throws Exception {
        ScanActivity scan = startAndShow("https://example.com/x"); // refused: scanning goes on
        show(scan, "c=LAN-UID-0001&p=123456");
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("c=LAN-UID-0001&p=123456", shadowOf(scan).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void anyOtherCodeIsRefusedWithAToast() throws Exception {
        ScanActivity scan = startAndShow("https://example.com/x");
        assertEquals("二维码出错", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());

        scan.findViewById(R.id.tl_scan).findViewById(R.id.tv_title_left).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    /** Opens the screen, lets the system create its preview surface, then gives the opened camera one frame showing text as a QR code. */
    private static ScanActivity startAndShow(String text) throws Exception {
        ScanActivity scan = TestEnv.open(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)).get();
        SurfaceView preview = scan.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // The fake holder creates no surface on its own, so each registered callback is called by
        // hand, as the system would call it.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
        show(scan, text);
        return scan;
    }

    /** Gives the opened camera one frame showing text as a QR code. */
    private static void show(ScanActivity scan, String text) throws Exception {
        // Both private fields are read by name, scanManager and then its camera, so renaming
        // either fails here at run time, not at compile time.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "scanManager"), "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame(text));
        TestEnv.settle(1500);
    }

    /** An NV21 preview frame: the code's modules as black luma on white, neutral chroma. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 is W*H luma bytes followed by interleaved chroma at quarter size: 320*240*3/2 =
        // 115200 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // 0x80 leaves the chroma neutral; the loop below overwrites only the luma plane.
        java.util.Arrays.fill(nv21, (byte) 0x80);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // These offsets centre the code: frame pixel (60,20) reads matrix point (0,0).
                int qx = x - (W - 200) / 2, qy = y - (H - 200) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && m.get(qx, qy);
                nv21[y * W + x] = (byte) (dark ? 0 : 0xFF);
            }
        }
        return nv21;
    }
}
