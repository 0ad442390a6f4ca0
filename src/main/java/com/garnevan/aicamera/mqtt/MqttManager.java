/*
 * A second, blocking MQTT wrapper built on a single Paho MqttClient held by a lazily created
 * shared instance. creatConnect builds the options, replaces any previous client with one that
 * persists session data in the system temp directory, and connects synchronously. publish and
 * subscribe return false instead of throwing when the client is missing, is not connected, or the
 * call fails. Connection loss and incoming messages reach MqttCallbackBus. release disconnects,
 * closes and clears the instance, so the next getInstance starts fresh.
 */
package com.garnevan.aicamera.mqtt;

import android.util.Base64;
import android.util.Log;

import com.garnevan.aicamera.utils.MqttEncryptUtils;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class MqttManager {

    private static MqttManager mInstance;
    private MqttClient client;
    private MqttConnectOptions conOpt;
    private boolean clean = true;
    /**
     * A single callback instance is kept and attached to each client that creatConnect creates.
     */
    private MqttCallback mCallback = new MqttCallbackBus();

    private MqttManager() {
    }

    /**
     * 单例
     */
    public static MqttManager getInstance() {
        if (mInstance == null) {
            mInstance = new MqttManager();
        }

        return mInstance;
    }

    /**
     * 释放单例, 及其所引用的资源
     */
    public static void release() {
        // Exceptions from disconnect are logged; release always closes the client and clears the singleton.
        try {
            if (mInstance != null) {
                mInstance.disConnect();
            }
        } catch (Exception e) {
            Log.e("TAG", "disconnect failed", e);
        } finally {
            if (mInstance != null) {
                mInstance.closeClient();
            }
            mInstance = null;
        }
    }

    private void closeClient() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                // A forced disconnect runs first only while connected, because Paho's close
                // rejects a client that is still connected.
                client.disconnectForcibly();
            }
            client.close();
        } catch (MqttException e) {
            Log.e("TAG", "close failed", e);
        }
        // The reference is cleared even if close failed, so a later call returns early at the null
        // check.
        client = null;
    }

    /**
     * 创建一个mqtt连接
     */
    public boolean creatConnect(String broker, String userName, String password, String clientID) {
        boolean flag = false;
        //MqttDefaultFilePersistence 以文件形式保存会话数据，目录为系统临时目录
        String tmpDir = System.getProperty("java.io.tmpdir");
        MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);
        try {

            // MQTT的连接设置
            conOpt = new MqttConnectOptions();
            //设置MQTT版本
            conOpt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            // A null password or user name is simply left unset, which allows connecting without
            // credentials.
            if (password != null)
                conOpt.setPassword(password.toCharArray());

            if (userName != null)
                conOpt.setUserName(userName);

            // 根据MQTT的客户端接口来实现客户端和MQTT Server客户端的连接，返回一个MQTT客户端对象
            closeClient();
            // An invalid broker URI or client id throws MqttException here, and the method then
            // returns false.
            client = new MqttClient(broker, clientID, dataStore);

            // 设置MQTT Client的callback， 处理当连接断开之类的回调
            client.setCallback(mCallback);

            //进行mqtt连接操作
            flag = doConnect();

        } catch (MqttException e) {
            Log.e("TAG", e.getMessage());
            return false;
        }

        return flag;
    }

    /**
     * 连接Mqtt操作
     */
    public boolean doConnect() {
        boolean flag;
        if (client != null) {
            try {
                // Blocks until the broker accepts or the attempt fails. Any exception, including a
                // runtime one, becomes false, so doConnect can be called again to retry with the
                // same options.
                client.connect(conOpt);
                flag = true;
            } catch (Exception e) {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    public boolean publish(String clientId, final String message) {
        return publish(clientId, message, true);
    }

    public boolean publish(String clientId, final String message, final boolean isEnabledEncryption) {
        String encryptText;
        if (isEnabledEncryption) {
            String base64Str = Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);
            encryptText = MqttEncryptUtils.encrypt(base64Str, clientId);
        } else {
            encryptText = message;
        }
        // For example, clientId "cam01" with encryption gives the topic "/SUB/cam01" carrying the
        // encrypted Base64 text.
        String topic = "/SUB/" + clientId;
        int qos = 2;
        return publish(topic, qos, encryptText);
    }

    /**
     * 发布消息
     */
    public boolean publish(String topic, int qos, String payload) {
        return publish(topic, qos, payload.getBytes());
    }

    /**
     * 发布消息
     */
    public boolean publish(String topic, int qos, byte[] payload) {
        if (null == client) {
            return false;
        }
        // Checking the connection first returns false without letting Paho throw for a
        // disconnected client.
        if (!client.isConnected()) {
            return false;
        }

        boolean flag;

        try {
            // 创建并配置一个消息
            MqttMessage message = new MqttMessage(payload);
            //设置消息的服务质量
            message.setQos(qos);
            // Paho's synchronous publish waits for the delivery to complete at the requested QoS
            // before returning.
            client.publish(topic, message);
            flag = true;
        } catch (MqttException e) {
            flag = false;
        }
        return flag;

    }

    /**
     * 订阅某个主题
     */
    public boolean subscribe(String topic, int qos) {
        if (null == client) {
            return false;
        }

        if (!client.isConnected()) {
            return false;
        }

        boolean flag;

        try {
            //订阅消息
            client.subscribe(topic, qos);
            flag = true;
        } catch (MqttException e) {
            flag = false;
        }
        return flag;

    }

    /**
     * 断开Mqtt连接
     */
    public void disConnect() throws MqttException {
        if (null == client) {
            return;
        }
        // A client that is not connected is left alone. Exceptions from a real disconnect go to
        // the caller, and release catches them.
        if (!client.isConnected()) {
            return;
        }
        client.disconnect();
    }
}
