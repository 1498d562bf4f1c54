/*
 * Serves as the main activity. It sends push message intents to Firebase's messaging service and
 * passes focus changes to the shared PluginHub once ActivityTracker has initialized this instance.
 */
package com.talmevan.soli;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.MessageForwardingService;

import unnamed.PluginHub;

public class MainActivity extends FragmentActivity {
    PluginHub hub = PluginHub.INSTANCE;

    /**
     * Uses the same lookup as ActivityTracker: a missing map entry unboxes null, throws, and reads
     * as false.
     */
    private boolean hasInit() {
        try {
            return ActivityTracker.activityStates.get(hashCode());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String googleMessageId = extras.getString("google.message_id");
            // The google.message_id extra wins; message_id is used only when it is absent.
            String messageId = googleMessageId == null ? extras.getString("message_id") : googleMessageId;
            // Hand incoming Firebase messages over to the messaging service
            if (messageId != null) {
                Intent toForward = new Intent(this, MessageForwardingService.class);
                toForward.setAction("com.google.android.c2dm.intent.RECEIVE");
                toForward.putExtras(intent);
                toForward.setData(intent.getData());
                MessageForwardingService.enqueueWork(this, toForward);
            }
            // Replacing the intent makes later getIntent calls see the new extras. An intent
            // without extras leaves the old one in place.
            setIntent(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasInit()) {
            hub.onActivityFocusChanged(this, hasFocus);
        }
    }

    @Override
    public final String toString() {
        // The hub's own string is returned only when this instance is initialized and the hub has
        // no main plugin.
        if (hasInit() && hub.getMainPlugin() == null) {
            return hub.toString();
        }
        return super.toString();
    }
}
