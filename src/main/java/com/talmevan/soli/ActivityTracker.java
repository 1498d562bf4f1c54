/*
 * Tracks the app's launcher activity through Android lifecycle callbacks and drives the shared
 * PluginHub from it. The first launcher activity created becomes the current activity; it
 * registers a fixed list of plugins with the hub, and its later lifecycle events are passed to the
 * hub. A launcher activity created while one is current is finished at once. A static map of
 * per-instance flags records which instance is initialized, and MainActivity reads the same map.
 */
package com.talmevan.soli;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import unnamed.ActivityBridge;
import unnamed.AdViewManager;
import unnamed.FinalHubPlugin;
import unnamed.HubPlugin;
import unnamed.JsBridge;
import unnamed.PluginBridge;
import unnamed.PluginHub;
import unnamed.SettingsBridge;

public class ActivityTracker {
    /**
     * Takes effect only after it is registered with the Application through
     * registerActivityLifecycleCallbacks.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    // Initialization state per activity instance, keyed by its hash code
    public static HashMap<Integer, Boolean> activityStates = new HashMap<>();
    /**
     * Holds the single initialized launcher activity. While it is non-null, any new launcher
     * activity is finished on creation, and it is cleared on destroy.
     */
    public static Activity currentActivity = null;
    PluginHub hub = PluginHub.INSTANCE;

    public ActivityTracker() {
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                // Resetting the flag to false means the else-if below never skips a launcher
                // activity, so any launcher activity that passes the duplicate check gets
                // initialized.
                if (isLauncherActivity(activity)) {
                    activityStates.put(activity.hashCode(), false);
                }
                // A launcher activity arriving while another is current is closed, so only one
                // instance drives the hub.
                if (isLauncherActivity(activity) && ActivityTracker.currentActivity != null) {
                    activity.finish();
                } else if (!isLauncherActivity(activity) || isActivityInitialized(activity)) {
                } else {
                    activityStates.put(activity.hashCode(), true);
                    ActivityTracker.currentActivity = activity;
                    // Plugins are registered in this order before hub.onActivityCreated, so each
                    // one is present when the creation event is sent.
                    hub.register(new PluginBridge());
                    hub.register(new SettingsBridge());
                    hub.register(new JsBridge());
                    hub.register(new AdViewManager());
                    hub.register(new ActivityBridge(activity));
                    hub.register(new HubPlugin());
                    hub.register(new FinalHubPlugin());
                    hub.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Only the initialized launcher activity forwards lifecycle events; other
                // activities and finished duplicates are ignored.
                if (isLauncherActivity(activity) && isActivityInitialized(activity)) {
                    hub.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (isLauncherActivity(activity) && isActivityInitialized(activity)) {
                    hub.onResume(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (isLauncherActivity(activity) && isActivityInitialized(activity)) {
                    hub.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (isLauncherActivity(activity) && isActivityInitialized(activity)) {
                    hub.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (isLauncherActivity(activity) && isActivityInitialized(activity)) {
                    // Clearing the flag and the current activity lets the next launcher activity
                    // that is created register plugins again.
                    activityStates.put(activity.hashCode(), false);
                    ActivityTracker.currentActivity = null;
                    hub.onActivityDestroyed(activity);
                }
            }
        };
    }

    /**
     * A missing entry yields null, and unboxing it throws a NullPointerException. The catch turns
     * that into false, so unknown activities count as uninitialized.
     */
    private boolean isActivityInitialized(Activity activity) {
        try {
            return activityStates.get(activity.hashCode());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * MainActivity always qualifies. Any other activity qualifies only when its intent has the
     * LAUNCHER category and an action containing MAIN. Any exception, such as one from a null
     * intent, gives false.
     */
    public static boolean isLauncherActivity(Activity activity) {
        try {
            if (activity instanceof MainActivity) {
                return true;
            }
            if (activity.getIntent().getCategories() == null) {
                return false;
            }
            if (activity.getIntent().getAction() == null) {
                return false;
            }
            return activity.getIntent().getCategories().contains("android.intent.category.LAUNCHER") && activity.getIntent().getAction().contains("android.intent.action.MAIN");
        } catch (Exception e) {
            return false;
        }
    }
}
