package com.garnevan.aicamera.mqtt;

import com.garnevan.aicamera.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Paho action callback that only logs; the Action chosen at construction picks the log message,
 * and additionalArgs fill its placeholders.
 */
public class ActionListener implements IMqttActionListener {
    private final String[] additionalArgs;
    private Action action;

    /**
     * additionalArgs must match the action: one topic for SUBSCRIBE, or message then topic for
     * PUBLISH, since the formats read %1$s and %2$s.
     */
    public ActionListener(Action action, String... additionalArgs) {
        this.action = action;
        this.additionalArgs = additionalArgs;
    }

    /**
     * This method is invoked when an action has completed successfully.
     *
     * @param asyncActionToken associated with the action that has been successfully completed
     */
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        switch (action) {
            case CONNECT:
                connect();
                break;
            case DISCONNECT:
                disconnect();
                break;
            case SUBSCRIBE:
                subscribe();
                break;
            case PUBLISH:
                publish();
                break;
        }
    }


    private void connect() {
        LogUtils.d("MqttClient Connected");
    }

    private void disconnect() {
        LogUtils.d("MqttClient Disconnected");
    }

    private void subscribe() {
        // The cast spreads the array into format arguments instead of passing it as a single
        // object.
        LogUtils.d(String.format("MqttClient subscribed to: %1$s", (Object[]) additionalArgs));
    }

    private void publish() {
        // With fewer than two extra args, String.format throws MissingFormatArgumentException
        // inside the Paho callback.
        LogUtils.d(String.format("MqttClient published message: %1$s\nTopic: %2$s", (Object[]) additionalArgs));
    }

    /**
     * This method is invoked when an action fails.
     * If a client is disconnected while an action is in progress
     * onFailure will be called. For connections
     * that use cleansession set to false, there will be no
     * delivery tokens that have not been notified
     *
     * @param asyncActionToken associated with the action that
     *                         has failed
     * @param exception        thrown by the action that has failed
     */
    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        switch (action) {
            case CONNECT:
                connect(exception);
                break;
            case DISCONNECT:
                disconnect(exception);
                break;
            case SUBSCRIBE:
                subscribe(exception);
                break;
            case PUBLISH:
                publish(exception);
                break;
        }
    }

    private void connect(Throwable exception) {
        LogUtils.e("MqttClient failed to connect: " + exception);
    }

    private void disconnect(Throwable exception) {
        LogUtils.e("MqttClient failed to disconnect: " + exception);
    }

    private void subscribe(Throwable exception) {
        // Logs the topic first and then the cause on a separate line.
        LogUtils.e(String.format("MqttClient failed to subscribe: %1$s", (Object[]) additionalArgs));
        LogUtils.e("MqttClient failed to subscribe: " + exception);
    }

    private void publish(Throwable exception) {
        LogUtils.e(String.format("MqttClient failed to publish message: %1$s\nTopic: %2$s", (Object[]) additionalArgs));
        // Here the throwable goes to LogUtils as its own argument rather than being concatenated
        // into the text.
        LogUtils.e("MqttClient failed to publish: ", exception);
    }

    enum Action {
        CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH
    }
}
