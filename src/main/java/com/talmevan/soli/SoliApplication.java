/*
 * Sets up the app-wide services once per process, before any activity is created. Lifecycle
 * tracking is registered first, then ads and analytics start, and the device identifier is started
 * with the configured app id as a key-value pair.
 */
package com.talmevan.soli;

import android.app.Application;
import android.content.pm.PackageManager;

import unnamed.AdManager;
import unnamed.AnalyticsCore;
import unnamed.DeviceIdentifier;
import unnamed.JsonConfigLoader;
import unnamed.KeyValuePair;

/** Registers ActivityTracker's callbacks and starts the parts that nothing else starts. */
public class SoliApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityTracker().lifecycleCallbacks);
        AdManager.INSTANCE.initialize(this);
        AnalyticsCore.INSTANCE.init(this);
        try {
            // A failed package lookup inside this call skips only the identifier's setup; the
            // stack trace is printed and the app still starts.
            DeviceIdentifier.INSTANCE.initialize(this, new KeyValuePair.Builder()
                    .setKey(JsonConfigLoader.appIdKey).setValue(JsonConfigLoader.getAppId(this)).build());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
