/*
 * Robolectric tests that launch a fresh MainActivity through Start before each test and destroy it
 * after. They check the first-launch content install, the state and file server on 8080, the
 * pushes on 9090 and the KeepScreenOn plugin. Presenter input always goes in as a WebView request
 * whose query value is base64. Results are read back over local sockets with get and connect, or
 * from the activity's fields by reflection.
 */
package com.bravotix.song;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void launch() {
        activity = Start.launch();
    }

    @After
    public void stop() {
        Start.stop();
    }

    /**
     * Returns the body as UTF-8 text for status 200, and otherwise the status code as text, so a
     * missing file compares equal to "404".
     */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            return String.valueOf(connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Waits for the handshake before returning. Each text message is copied into pushes, and
     * request(1) asks for the next one, since the JDK WebSocket delivers messages only as they are
     * requested. Returning null lets the client reuse data at once, which is fine because it was
     * already copied.
     */
    static WebSocket connect(final BlockingQueue<String> pushes) {
        return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:9090/"), new WebSocket.Listener() {
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                pushes.add(data.toString());
                webSocket.request(1);
                return null;
            }
        }).join();
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstLaunchInstallsContentAndStartsServers() throws Exception {
        File black = new File(Environment.getExternalStorageDirectory(), "bravotix/colors/black.png");
        // Only the first launch shows this toast; the relaunch below checks that the count stays
        // at 1.
        assertEquals("Installing content, please wait ...", ShadowToast.getTextOfLatestToast());
        try (InputStream asset = activity.getAssets().open("bravotix/colors/black.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(black.toPath()));
        }
        // The parent of colors is the bravotix folder, and each content folder must sit beside
        // colors.
        for (String dir : new String[] {"bible", "colors", "fonts", "images", "settings", "slides", "songs"}) {
            assertTrue(dir, black.getParentFile().getParentFile().toPath().resolve(dir).toFile().isDirectory());
        }
        assertEquals(Config.getStartUrl(), shadowOf(Start.webView(activity)).getLastLoadedUrl());
        assertTrue(Config.getStartUrl().endsWith("/index.html"));
        assertNotNull(ReflectionHelpers.<state>getField(activity, "s").wifiManager);
        // Before any request, the image field holds the path of the black image as text.
        assertEquals("bravotix/colors/black.png", get("http://localhost:8080/image"));
        // Port 9090 also answers a plain HTTP GET, with a fixed greeting.
        assertEquals("hello, i am runing....", get("http://localhost:9090/"));

        // A second launch with black.png deleted must neither restore the file nor show the toast
        // again, yet the servers must come back and take new input.
        Start.stop();
        assertTrue(black.delete());
        activity = Start.launch();
        assertFalse(black.exists());
        assertEquals(1, ShadowToast.shownToastCount());
        Start.request(activity, "https://localhost/index.html?title=" + base64("Amen"));
        assertEquals("Amen", get("http://localhost:8080/title"));
    }

    @Test
    public void presenterUpdateIsPushedToDisplays() throws Exception {
        BlockingQueue<String> pushes = new LinkedBlockingQueue<String>();
        connect(pushes);
        state s = ReflectionHelpers.getField(activity, "s");
        // The timestamp is read before the update, so the push must carry a newer one.
        long before = s.ts_title;
        Start.request(activity, "https://localhost/index.html?title=" + base64("Grüß Gott"));
        assertEquals("Grüß Gott", s.data_title);
        JSONObject push = new JSONObject(pushes.poll(5, TimeUnit.SECONDS));
        // The push holds nine entries, and title among them is a number above the earlier
        // timestamp.
        assertEquals(9, push.length());
        assertTrue(push.getLong("title") > before);

        // no '=', no '?' or no base64: nothing changes, the timestamps are pushed all the same
        Start.request(activity, "https://localhost/index.html");
        Start.request(activity, "https://localhost/title=R28=");
        Start.request(activity, "https://localhost/index.html?title=Hello");
        assertEquals("Grüß Gott", s.data_title);
        // Only the first of these three pushes is polled, and it matches the previous push entry
        // for entry, so no timestamp moved.
        assertEquals(push.toString(), new JSONObject(pushes.poll(5, TimeUnit.SECONDS)).toString());
    }

    @Test
    public void closedOrFailedClientsGetNoMorePushes() throws Exception {
        UserList users = ReflectionHelpers.<helloSocket>getField(activity, "hso").userList;
        BlockingQueue<String> closed = new LinkedBlockingQueue<String>();
        BlockingQueue<String> open = new LinkedBlockingQueue<String>();
        // One client closes with a close handshake, the next drops its socket without one, and
        // only the third stays open.
        connect(closed).sendClose(WebSocket.NORMAL_CLOSURE, "bye").join();
        connect(new LinkedBlockingQueue<String>()).abort();
        connect(open);
        // Removal happens on the server's threads, so the list is polled every 100 ms, for up to 5
        // s in all, until one user is left.
        for (int i = 0; i < 50 && users.users.size() > 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, users.users.size());
        Start.request(activity, "https://localhost/index.html?html=" + base64("Amazing Grace"));
        // The update reaches the open client, while the closed one gets nothing within a second.
        assertNotNull(open.poll(5, TimeUnit.SECONDS));
        assertNull(closed.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void displaysFetchStateAndFiles() throws Exception {
        Start.request(activity, "https://localhost/index.html?title=" + base64("Grüß Gott"));
        Start.request(activity, "https://localhost/index.html?size=" + base64("20"));
        assertEquals("Grüß Gott", get("http://localhost:8080/title"));
        assertEquals("20", get("http://localhost:8080/size"));
        File black = new File(Environment.getExternalStorageDirectory(), "bravotix/colors/black.png");
        // The expected body is built from the file's bytes in the same way get decodes them, so a
        // binary PNG still compares equal.
        assertEquals(new String(Files.readAllBytes(black.toPath()), StandardCharsets.UTF_8), get("http://localhost:8080/bravotix/colors/black.png"));
        assertEquals("404", get("http://localhost:8080/bravotix/none.png"));
        // The one-byte file sits just outside storage and could only be reached if the prefix
        // check let '..' through.
        Files.write(new File(Environment.getExternalStorageDirectory().getParent(), "outside.txt").toPath(), new byte[1]);
        assertEquals("404", get("http://localhost:8080/../outside.txt"));
    }

    @Test
    public void keepScreenOnPlugin() throws Exception {
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        PluginManager plugins = appView.getPluginManager();
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        plugins.exec("KeepScreenOn", "enable", "1", "[]");
        // The window flag change is posted to the main looper, which Robolectric runs only when
        // idled, so the flag is read after idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);

        final PluginResult[] result = new PluginResult[1];
        // Records the result in the array instead of sending it to the WebView.
        CallbackContext callback = new CallbackContext("2", appView) {
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        };
        // Called directly, execute returns false for an unknown action and reports the error
        // through the callback, and the flag stays set.
        assertFalse(plugins.getPlugin("KeepScreenOn").execute("dim", new JSONArray(), callback));
        assertEquals("Unknown Action: dim", result[0].getStrMessage());
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);

        plugins.exec("KeepScreenOn", "disable", "3", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
    }
}
