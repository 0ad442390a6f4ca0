/*
 * Callback pair that hands the dialog itself to sure or cancel.
 */
package com.garnevan.aicamera.listener;

import android.app.Dialog;

public interface TiJiaoLintener {
    void sure(Dialog dialog);//确定
    void cancel(Dialog dialog);//取消
}
