/*
 * Empty marker type; its arrival alone is the signal, with no payload.
 */
package com.garnevan.aicamera.eventBusEvent;

public class HeadRefreshMessageEvent {
}
