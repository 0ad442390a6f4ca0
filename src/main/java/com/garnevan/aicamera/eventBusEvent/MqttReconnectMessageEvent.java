/*
 * Empty marker type with no fields; an instance carries no data beyond its type.
 */
package com.garnevan.aicamera.eventBusEvent;

public class MqttReconnectMessageEvent {

}
