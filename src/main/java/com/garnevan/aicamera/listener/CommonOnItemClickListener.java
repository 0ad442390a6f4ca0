/*
 * Callback for an item click carrying the view, its position and an arbitrary object.
 */
package com.garnevan.aicamera.listener;

import android.view.View;

public interface CommonOnItemClickListener {
    //item点击接口
    void onCommonItemClick(View view, int position, Object o);
}
