/*
 * Also holds the launch, stop, webView and request helpers that MainActivityTest uses. launch
 * keeps its controller in a static field that stop destroys, so stop only ends the most recently
 * launched activity.
 */
package com.bravotix.song;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

// The start (README): launches MainActivity in Robolectric; each line of standard input is a URL that the
// WebView requests, handed to the WebView's client as the WebView hands it. Ends at end of input.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        MainActivity activity = launch();
        System.out.println("Song started: HTTP on 8080, WebSocket on 9090, files in " + Environment.getExternalStorageDirectory());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            request(activity, line.trim());
        }
        stop();
    }

    static ActivityController<MainActivity> controller;

    static MainActivity launch() {
        // Set before setup(), which runs onCreate, so content installs into Robolectric's external
        // storage directory.
        MainActivity.TARGET_BASE_PATH = Environment.getExternalStorageDirectory() + "/";
        return (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    static WebView webView(MainActivity activity) {
        return (WebView) ReflectionHelpers.<CordovaWebView>getField(activity, "appView").getView();
    }

    static void stop() {
        controller.destroy();
    }

    // hands the URL to the WebView's client as the WebView does
    static void request(MainActivity activity, final String url) {
        WebView view = webView(activity);
        // Only shouldInterceptRequest is called and its result is dropped; what counts is the
        // state change the client makes.
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // Runs whatever the client posted to the main thread, so callers can check results right
        // after request returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
