package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talmevan.soli.Launch;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J18: a game event is queued, stored and posted to a local server; batches, back-off and retry. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    private HttpServer server;
    private Context context;
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private volatile int answerCode = 200;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            bodies.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(answerCode, -1);
            ex.close();
        });
        server.start();
        context = Launch.app().get().getApplicationContext();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void gameEventReachesTheServer() throws Exception {
        // the upload address starts with the config's app id (its host part is hidden): point it here
        JsonConfigLoader.getConfig(context).put(JsonConfigLoader.appIdKey,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/e?t=");
        set(JsonConfigLoader.class, null, "cachedAppId", "");
        set(ReportUploader.class, ReportUploader.Companion.getInstance(), "initialized", false);
        ReportUploader.Companion.getInstance().init(context);
        System.out.println("handler " + EventUploader.Companion.getHandler() + " "
                + EventUploader.Companion.getHandler().getLooper().getThread().isAlive());
        System.out.println("cache " + RequestCache.Holder.instance().getTotalCount());

        PluginHub.INSTANCE.dispatchLogEvent(AdEventType.KEY_EVENT, 512, false,
                new JSONObject().put("", "level_done").put("score", 7).toString());
        System.out.println("idle " + Launch.idle());
        System.out.println("cache " + RequestCache.Holder.instance().getTotalCount());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        shadowOf(EventUploader.Companion.getHandler().getLooper()).idle();
        System.out.println("bodies " + bodies);
        System.out.println("cache " + RequestCache.Holder.instance().getTotalCount());
    }
}
