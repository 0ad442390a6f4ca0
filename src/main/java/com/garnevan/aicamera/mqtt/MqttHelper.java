/*
 * Wraps one asynchronous Paho MqttAndroidClient behind a lazily created shared instance. init must
 * run first: it builds the client and starts connecting, and subscribe, publish and disconnect
 * skip the client call while it is still null. Results of connect, subscribe, publish and
 * disconnect go to ActionListener objects that only log success or failure, while incoming
 * messages and connection completion go to CustomMqttCallback. Publishing by client id targets the
 * topic "/SUB/" plus that id at QoS 2, with the text optionally Base64-encoded and then encrypted
 * using the client id.
 */
package com.garnevan.aicamera.mqtt;

import android.content.Context;
import android.util.Base64;

import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.MqttEncryptUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * I manage all things connected to the Paho MqttAndroidClient instance.
 */
public class MqttHelper {
    private MqttAndroidClient mClient;
    private static MqttHelper sMqttHelper;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static MqttHelper getInstance() {
        if (sMqttHelper == null) {
            sMqttHelper = new MqttHelper();
        }
        return sMqttHelper;
    }

    private MqttHelper() {
    }

    /**
     * Initialize Mqtt
     */
    public void init(Context context, String serverUri, String clientId, String userName, String password) {
        // A new client is built on every call, replacing any earlier reference before connecting.
        mClient = new MqttAndroidClient(context, serverUri, clientId);
        connect(userName, password);
    }

    /**
     * Provides the default configuration to the mqtt client.
     *
     * @return default MQTT configuration object
     */
    private MqttConnectOptions getMqttConnectOptions(String userName, String password) {
        final MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setKeepAliveInterval(60);
        // Under MQTT a clean session keeps no subscriptions across connections. Topics must
        // therefore be subscribed again after each connect, including automatic reconnects.
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setConnectionTimeout(30);
        mqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        mqttConnectOptions.setUserName(userName);
        // The password must be non-null, or toCharArray throws NullPointerException here.
        mqttConnectOptions.setPassword(password.toCharArray());
        return mqttConnectOptions;
    }


    /**
     * Starts an async connection with the Mqtt broker.
     */
    private void connect(String userName, String password) {

        CustomMqttCallback mqttCallback = new CustomMqttCallback();
        // The callback is attached before connecting so that connectComplete and early messages
        // reach it.
        mClient.setCallback(mqttCallback);
        final MqttConnectOptions mqttConnectOptions = getMqttConnectOptions(userName, password);
        final ActionListener actionListener = new ActionListener(ActionListener.Action.CONNECT);
        LogUtils.e("connect....mClient=" + mClient);
        LogUtils.e("connect....mClient.isConnected()=" + mClient.isConnected());
        try {
            if (!mClient.isConnected()) {
                mClient.connect(mqttConnectOptions, null, actionListener);
            } else {
                //重置状态，重新连接
                disconnect();
                // This branch issues an asynchronous disconnect and then starts the connect
                // straight away without waiting for the disconnect to finish.
                mClient.connect(mqttConnectOptions, null, actionListener);
            }
        } catch (MqttException e) {
            // Connect failures are only logged, so the caller of init gets no result.
            LogUtils.e("MqttException occurred attempting to connect: " + e.getMessage());
        }
    }

    /**
     * @param topic //订阅主题
     * @param qos   //消息的服务质量
     */
    public void subscribe(final String topic, int qos) {
        try {
            // The topic is passed as the extra argument so that the success and failure logs can
            // name it.
            final ActionListener actionListener = new ActionListener(
                    ActionListener.Action.SUBSCRIBE, topic);
            if (mClient != null) {
                mClient.subscribe(topic, qos, null, actionListener);
            }
        } catch (MqttException e) {
            LogUtils.e("MqttException occurred during subscribe: " + e.getMessage());
        } catch (NullPointerException e) {
            LogUtils.e("NullPointerException occurred during subscribe: " + e.getMessage());
        }
    }

    public void publish(String clientId, final String message) {
        // Encryption is on by default.
        publish(clientId, message, true);
    }

    /**
     * Returns the text that publish would send, either encrypted or plain, without sending
     * anything.
     */
    public String publishTutk(final String message, final String clientId, final boolean isEnabledEncryption) {
        String encryptText;
        if (isEnabledEncryption) {
            String base64Str = Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);
            encryptText = MqttEncryptUtils.encrypt(base64Str, clientId);
        } else {
            encryptText = message;
        }
        return encryptText;
    }

    public void publish(String clientId, final String message, final boolean isEnabledEncryption) {
        String encryptText;
        // For example, clientId "cam01" gives the topic "/SUB/cam01".
        String topic = "/SUB/" + clientId;
        // The listener gets the plaintext message and the topic in that order, matching the %1$s
        // and %2$s slots in its log formats.
        final ActionListener actionListener = new ActionListener(ActionListener.Action.PUBLISH, message, topic);
        if (isEnabledEncryption) {
            // NO_WRAP keeps the Base64 text on one line before it is encrypted with clientId as
            // the key input.
            String base64Str = Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);
            encryptText = MqttEncryptUtils.encrypt(base64Str, clientId);
        } else {
            encryptText = message;
        }
        // QoS 2 asks for exactly-once delivery.
        int qos = 2;
        publish(topic, encryptText, qos, actionListener);
    }

    /**
     * @param topic   // 订阅主题
     * @param message // 消息
     * @param qos     //消息质量QoS
     *                <p>0最多一次：消息传递依赖于基础 TCP/IP 网络。会发生消息丢失或重复。这一级别可用于如下情况，环境传感器数据，丢失一次读记录无所谓，因为不久后还会有第二次发送。这一种方式客户端和服务器根本不需要做任何处理，一切都取决于底层的TCP/IP 网络。服务器和客户机收到消息后不需要返回确认，该级别开销最低，但存在消息丢失的可能
     *                <p>1最少一次：确保消息到达，但消息重复可能会发生，这一级别可用在如下情况：消息的重复不影响机制，比如，该消息是恒定的，多次处理不会影响最终结果。这一种发布者客户机发送到服务器，服务器返回确认(PUBACK)，客户机重发指定时间间隔时没有收到确认的消息</p>
     *                <p>2只有一次：确保消息到达一次。这一级别可用在如下情况：消息的重复或丢失会导致不正确的结果，这种级别最高，同时开销也最高，因为需要额外的网络往返，用于消息状态的确认，客户机发送到服务器，服务器保存消息标 识符和所有状态，将消息标识符发送到客户机告诉消息已处理/存储，客户机然后释放标识符，服务器收到PUBREL直接将消息从客户机存储中删除</p>
     */
    public void publish(String topic, final String message, int qos
            , IMqttActionListener iMqttActionListener) {
        // Messages sent through this overload are never retained by the broker.
        publish(topic, message, qos, false, iMqttActionListener);
    }

    public void publish(String topic, final String message, int qos
            , boolean retained, IMqttActionListener iMqttActionListener) {
        try {
            if (iMqttActionListener == null) {
                // A null listener is replaced by a logging one, so the client always has a
                // listener to report to.
                iMqttActionListener = new ActionListener(
                        ActionListener.Action.PUBLISH, message, topic);
            }
            if (mClient != null) {
                // The call returns immediately, and success or failure arrives later at the
                // listener.
                mClient.publish(topic, message.getBytes(), qos, retained, null, iMqttActionListener);
            }
        } catch (MqttException e) {
            LogUtils.e("MqttException occurred during publish: " + e.getMessage());
        }
    }

    public void disconnect() {
        try {
            if (mClient != null) {
                LogUtils.e("disconnect....mClient=" + mClient);
                final ActionListener actionListener = new ActionListener(
                        ActionListener.Action.DISCONNECT);
                // The disconnect is asynchronous; broad catching below also absorbs runtime
                // exceptions.
                mClient.disconnect(null, actionListener);
            }
        } catch (Exception e) {
            LogUtils.e("MqttException occurred during disconnect: " + e.getMessage());
        }
    }
}
