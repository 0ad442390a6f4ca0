/*
 * Stand-in for the cameras' MQTT side: one Paho client on the broker answers for every simulated
 * camera (SimCameras). It takes the app's commands on /SUB/<uid> (CHECK comes plain, the rest
 * Base64 + MqttEncryptUtils as MqttHelper.publish sends them), runs them on the camera and
 * publishes its reply on /PUB/<uid>: the status JSON (DeviceOnline) or {"FACE_REPLY":"<fId>"}.
 * Cameras that are off line do not answer.
 */
package standin.camera;

import com.tutk.IOTC.sim.SimCamera;
import com.tutk.IOTC.sim.SimCameras;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

public final class CameraMqtt {
    private static final String SUB = "/SUB/";
    private static final long TIMEOUT_MS = 10000;
    private static MqttAsyncClient client;

    private CameraMqtt() {
    }

    /** Connects to the broker and listens for every camera; does nothing if already started. */
    public static synchronized void start(String brokerUrl) throws MqttException {
        if (client != null) {
            return;
        }
        final MqttAsyncClient c = new MqttAsyncClient(brokerUrl,
                "simcams-" + Long.toHexString(System.nanoTime()), new MemoryPersistence());
        c.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (reconnect) {
                    try {
                        c.subscribe(SUB + "+", 2);
                    } catch (MqttException ignored) {
                        // the next reconnect subscribes again
                    }
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                answer(c, topic, new String(message.getPayload(), StandardCharsets.UTF_8).trim());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        c.connect(options).waitForCompletion(TIMEOUT_MS);
        c.subscribe(SUB + "+", 2).waitForCompletion(TIMEOUT_MS);
        client = c;
    }

    public static synchronized void stop() {
        if (client == null) {
            return;
        }
        try {
            client.disconnect().waitForCompletion(TIMEOUT_MS);
            client.close();
        } catch (MqttException ignored) {
            // the broker drops the session anyway
        }
        client = null;
    }

    private static void answer(MqttAsyncClient c, String topic, String payload) {
        if (!topic.startsWith(SUB)) {
            return;
        }
        String uid = topic.substring(SUB.length());
        SimCamera camera = SimCameras.get(uid);
        if (camera == null || !camera.isOnline()) {
            return;
        }
        String command = "CHECK".equals(payload) ? payload : SimCamera.decryptCommand(payload, uid);
        String reply = camera.command(command);
        if (reply != null) {
            try {
                // Not waited for: this runs on the client's callback thread.
                c.publish("/PUB/" + uid, reply.getBytes(StandardCharsets.UTF_8), 1, false);
            } catch (MqttException ignored) {
                // the app asks again (CHECK on every reconnect)
            }
        }
    }
}
