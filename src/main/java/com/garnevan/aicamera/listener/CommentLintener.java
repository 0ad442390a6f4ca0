/*
 * Declares two no-argument callbacks, xiangji and xiangce, for implementers.
 */
package com.garnevan.aicamera.listener;

public interface CommentLintener {
    void xiangji();
    void xiangce();
}
