/*
 * Carries a date string; the no-argument constructor leaves it null.
 */
package com.garnevan.aicamera.eventBusEvent;

public class MessageEvent2 {
    public String date;

    public MessageEvent2() {
    }

    public MessageEvent2(String date) {
        this.date = date;
    }
}
