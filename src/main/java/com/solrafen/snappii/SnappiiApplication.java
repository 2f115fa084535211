/*
 * Keeps the process's Application instance, set on create, and the static app config that lookups
 * and submit records read.
 */
package com.solrafen.snappii;

import android.app.Application;

import com.solrafen.snappii.config.AppConfig;

import timber.log.Timber;

/**
 * The application: keeps its instance and the loaded app config.
 */
public class SnappiiApplication extends Application {
    public static AppConfig config;
    private static SnappiiApplication instance;

    public static SnappiiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        instance = this;
        Timber.plant(new Timber.DebugTree());
    }
}
