/*
 * Paho callback that turns connection loss and incoming messages into sticky EventBus posts, so
 * subscribers registered later still get the latest one.
 */
package com.garnevan.aicamera.mqtt;

import com.garnevan.aicamera.eventBusEvent.MqttLostMessageEvent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MqttCallbackBus implements MqttCallback {

    @Override
    public void connectionLost(Throwable cause) {
        EventBus.getDefault().postSticky(new MqttLostMessageEvent(true));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The raw MqttMessage is posted and the topic is dropped.
        EventBus.getDefault().postSticky(message);

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }
}
