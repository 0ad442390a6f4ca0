/*
 * Callback that reports which view was clicked and at what list position.
 */
package com.garnevan.aicamera.listener;

import android.view.View;

public interface OnItemClickListener {
    // 当我们点击了 Item 的时候接收回调
    void onItemClick(View view, int position);
}
