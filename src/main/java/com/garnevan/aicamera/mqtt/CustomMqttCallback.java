package com.garnevan.aicamera.mqtt;

import com.garnevan.aicamera.eventBusEvent.MqttReconnectMessageEvent;
import com.garnevan.aicamera.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

/**
 * Callback used by MqttHelper; it reports every completed connection, including automatic
 * reconnects, and each inbound message on the EventBus.
 */
public class CustomMqttCallback implements MqttCallbackExtended {
    /**
     * This method is called when the connection to the server is complete.
     *
     * @param reconnect If true, the connection was the result of automatic reconnect.
     * @param serverURI The server URI that the connection was made to.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        LogUtils.d("reconnect=" + reconnect);
        LogUtils.d("serverURI=" + serverURI);
        // Sticky so a subscriber that registers later still sees that the link is up, for example
        // to resubscribe after the session is cleared.
        EventBus.getDefault().postSticky(new MqttReconnectMessageEvent());
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Paho passes null when the disconnect was requested by the client.
        if (cause != null)
            LogUtils.d("Connection Lost: " + cause.getMessage());
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Sticky post keeps only the latest MqttMessage per type; the topic is not included in the
        // event.
        EventBus.getDefault().postSticky(message);
        LogUtils.d("MQTT received message: " + message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }
}
