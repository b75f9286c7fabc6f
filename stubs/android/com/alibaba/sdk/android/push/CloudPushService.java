// Stand-in for Alibaba Cloud Push SDK's CloudPushService: a device id stable for this install and
// a push channel switch, both kept in the app's SharedPreferences.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_CHANNEL = "pushChannelOn";
    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
        if (prefs.getString(KEY_DEVICE_ID, null) == null) {
            prefs.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public String getDeviceId() {
        return prefs == null ? null : prefs.getString(KEY_DEVICE_ID, null);
    }

    public void turnOnPushChannel(CommonCallback callback) {
        setChannel(true, callback);
    }

    public void turnOffPushChannel(CommonCallback callback) {
        setChannel(false, callback);
    }

    private void setChannel(boolean on, CommonCallback callback) {
        // The switch only stores a flag in local preferences and then reports success, unlike the
        // Cloud Push SDK, which asks its push service to change the channel.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (prefs == null) {
                callback.onFailed("not_init", "push service not initialised");
                return;
            }
            prefs.edit().putBoolean(KEY_CHANNEL, on).apply();
            callback.onSuccess(on ? "on" : "off");
        });
    }
}
