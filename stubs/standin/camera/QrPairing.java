/*
 * Stand-in for a camera's Wi-Fi pairing mode: the camera looks at the phone's screen, reads the QR
 * code of ZxingActivity (REVO,<userId>,<ssid>,<password>,<server host>:<GMT offset>, commas in the
 * name and password written as \x2c), joins the network and registers itself on the cloud for the
 * account it names. From then on it answers (SimCameras, CameraMqtt) with the password the app
 * derives for it: the first 16 hex digits of MD5(uid + userId).
 */
package standin.camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tutk.IOTC.sim.SimCamera;
import com.tutk.IOTC.sim.SimCameras;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;

import standin.cloud.CloudServer;

public final class QrPairing {
    /** The camera SDK side indexes its key with j % 20: simulated cameras have 20-character UIDs. */
    public static final int UID_LENGTH = 20;

    /** What the QR code tells the camera. */
    public static final class Pairing {
        public String userId, ssid, password, server, gmtOffset;
    }

    private QrPairing() {
    }

    /** Reads the pairing code in a picture of the screen (ARGB pixels; see-through counts as the white behind). */
    public static Pairing read(int[] argb, int width, int height) throws ReaderException {
        int[] rgb = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int a = argb[i] >>> 24, p = argb[i];
            int r = ((p >> 16 & 0xff) * a + 255 * (255 - a)) / 255;
            int g = ((p >> 8 & 0xff) * a + 255 * (255 - a)) / 255;
            int b = ((p & 0xff) * a + 255 * (255 - a)) / 255;
            rgb[i] = 0xff000000 | r << 16 | g << 8 | b;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, rgb))), hints).getText();
        return parse(text);
    }

    /** Splits the pairing text; anything else is refused. */
    public static Pairing parse(String text) {
        String[] f = text.split(",", -1);
        int colon = f.length == 5 ? f[4].lastIndexOf(":GMT") : -1;
        if (!"REVO".equals(f[0]) || colon <= 0 || f[1].isEmpty()) {
            throw new IllegalArgumentException("not a pairing code: " + text);
        }
        Pairing p = new Pairing();
        p.userId = f[1];
        p.ssid = f[2].replace("\\x2c", ",");
        p.password = f[3].replace("\\x2c", ",");
        p.server = f[4].substring(0, colon);
        p.gmtOffset = f[4].substring(colon + 1);
        return p;
    }

    /**
     * The camera with this UID joins the account of the code: it registers on the cloud under its
     * UID (taking it over from any former owner) and comes on line with the account's password.
     */
    public static SimCamera join(CloudServer cloud, String uid, Pairing p) {
        if (uid == null || uid.length() != UID_LENGTH) {
            throw new IllegalArgumentException("a camera UID has " + UID_LENGTH + " characters: " + uid);
        }
        CloudServer.Account owner;
        synchronized (cloud) {
            owner = cloud.byUserId(p.userId);
            if (owner == null || !owner.pId.isEmpty()) {
                throw new IllegalStateException("the cloud refuses account " + p.userId);
            }
            cloud.addCamera(uid, uid, owner.userId);
        }
        SimCamera camera = SimCameras.add(uid, md5(uid + p.userId).substring(0, 16));
        camera.setOnline(true);
        return camera;
    }

    private static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
