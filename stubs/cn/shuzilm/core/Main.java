// Stand-in for the Shuzilm device-id service (a remote service not served here): it answers each
// query with an id made from the device's ANDROID_ID, the app and the key given at init.
package cn.shuzilm.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Main {
    public interface Listener {
        void handler(String queryId);
    }

    private static String key = "";
    private static final Map<String, String> config = new HashMap<>();

    public static void init(Context context, String sdkKey) {
        key = sdkKey;
    }

    public static void setConfig(String name, String value) {
        config.put(name, value);
    }

    public static void getQueryID(Context context, String channel, String message, int mode, Listener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + context.getPackageName() + "|" + key + "|" + channel;
        String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.handler(id));
    }
}
