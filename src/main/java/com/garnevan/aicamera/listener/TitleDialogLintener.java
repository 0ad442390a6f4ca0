/*
 * Single callback that delivers one string to its implementer.
 */
package com.garnevan.aicamera.listener;

public interface TitleDialogLintener {
    void onItem(String info);
}
