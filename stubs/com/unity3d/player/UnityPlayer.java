// Stand-in for the Unity engine's UnityPlayer, the host that loads this code layer: it holds the
// game's activity and takes the messages the app sends back to the game, which it keeps in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** The messages sent to the game, "object method message", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Unlike Unity, which hands the message to the engine, this stub only appends it to messages.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + " " + method + " " + message);
    }
}
