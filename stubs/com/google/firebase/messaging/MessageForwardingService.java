// Stand-in for the game engine's Firebase MessageForwardingService (not in the served messaging
// AAR): enqueueWork hands the intent to the service, which passes the message on to the messaging SDK.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class MessageForwardingService extends IntentService {
    public MessageForwardingService() {
        super("MessageForwardingService");
    }

    public static void enqueueWork(Context context, Intent intent) {
        // Unlike the Firebase class, which queues the intent as JobIntentService work, this stub
        // starts the service directly.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }
}
