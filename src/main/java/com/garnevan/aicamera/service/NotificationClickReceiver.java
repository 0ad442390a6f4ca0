package com.garnevan.aicamera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.eventBusEvent.MessagePushEvent;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the extras of a tapped alarm notification (title, body, deviceId, eventType) from the
 * splash screen. For a camera alarm it posts a sticky MessagePushEvent, which DeviceFragment turns
 * into that camera's live view, and brings up the main screen (or the login when signed out).
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String deviceId = intent.getStringExtra("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        boolean loggedIn = !TextUtils.isEmpty(UtilSharedPreference.getStringValue(context, "server_ip_address"))
                && UtilSharedPreference.getIntValue(context, "USERUID") != 0;
        Intent start;
        if (loggedIn) {
            EventBus.getDefault().postSticky(new MessagePushEvent(deviceId, intent.getStringExtra("title")));
            start = new Intent(context, MainActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            start = new Intent(context, LoginActivity.class);
        }
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
