/*
 * Carries a date as a plain, unparsed string; the empty constructor leaves it null, so receivers
 * must handle null.
 */
package com.garnevan.aicamera.eventBusEvent;

/**
 * 接受fragment日期切换事件
 */
public class RemindFragmentDateSelectionMessageEvent {
    public String date;

    public RemindFragmentDateSelectionMessageEvent() {
    }

    public RemindFragmentDateSelectionMessageEvent(String date) {
        this.date = date;
    }
}
