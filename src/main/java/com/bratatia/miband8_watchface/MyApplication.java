package com.bratatia.miband8_watchface;

import android.app.Application;

import com.bratatia.miband8_watchface.ultils.Setting;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Setting.HOST unless the system property api_url points the app at another server.
     */
    public String getApiUrl() {
        return System.getProperty("api_url", Setting.HOST);
    }
}
