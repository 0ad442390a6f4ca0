package com.garnevan.aicamera.eventBusEvent;

/** A general EventBus message: a type text and its payload. */
public class BaseEventBusMsgEvent {
    private final String type;
    private final Object object;

    public BaseEventBusMsgEvent(String type, Object object) {
        this.type = type;
        this.object = object;
    }

    public String getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
