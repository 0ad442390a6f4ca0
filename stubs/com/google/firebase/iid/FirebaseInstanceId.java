// Stand-in for Firebase's instance-id push service (not rebuilt): hands out a token made and kept on this install.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId(currentApplication());
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = prefs.getString("token", null);
        if (token == null) {
            // Unlike Firebase, which gets the token from its servers and finishes the Task later,
            // this stub makes a random token locally and returns a finished Task.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        final String result = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        });
    }

    private static Application currentApplication() {
        try {
            Method m = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Application) m.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
