package com.bravotix.song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            return String.valueOf(connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void firstLaunchInstallsContentAndStartsServers() throws Exception {
        File black = new File(Environment.getExternalStorageDirectory(), "bravotix/colors/black.png");
        MainActivity activity = Start.launch();
        try {
            assertEquals("Installing content, please wait ...", ShadowToast.getTextOfLatestToast());
            try (InputStream asset = activity.getAssets().open("bravotix/colors/black.png")) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(black.toPath()));
            }
            for (String dir : new String[] {"bible", "colors", "fonts", "images", "settings", "slides", "songs"}) {
                assertTrue(dir, black.getParentFile().getParentFile().toPath().resolve(dir).toFile().isDirectory());
            }
            assertEquals(Config.getStartUrl(), shadowOf(Start.webView(activity)).getLastLoadedUrl());
            assertTrue(Config.getStartUrl().endsWith("/index.html"));
            assertNotNull(ReflectionHelpers.<state>getField(activity, "s").ip);
            assertEquals("bravotix/colors/black.png", get("http://localhost:8080/image"));
            assertEquals("hello, i am runing....", get("http://localhost:9090/"));
        } finally {
            Start.stop(activity);
        }

        assertTrue(black.delete());
        activity = Start.launch();
        Start.stop(activity);
        assertFalse(black.exists());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
