/*
 * Prepares and hosts the app's Cordova web view. onCreate initialises Cordova and copies the
 * bundled bravotix asset tree to external storage when that folder is missing. It makes sure seven
 * subfolders exist, then starts the helloServer and the port 9090 websocket server, and sets a
 * WebView client before loading the start page. Every URL the web view requests goes through
 * s.update, after which the nine state timestamps are sent as JSON to every websocket client in
 * hso.userList. onDestroy stops both servers before the activity goes away.
 */
package com.bravotix.song;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MainActivity extends CordovaActivity { 
    /**
     * External storage root with a trailing slash. Asset-relative paths such as bravotix/songs are
     * appended to it to form destination paths.
     */
    public static String TARGET_BASE_PATH = Environment.getExternalStorageDirectory()+"/";
    private helloServer hs = null;
    private helloSocket hso = null;
    /**
     * Shared state. The web view client below writes to it on every request, and it is passed to
     * the helloServer through setState before that server starts.
     */
    private state s = new state();
    SharedPreferences prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("com.bravotix.song", Context.MODE_PRIVATE);

        // init builds the Cordova web view (appView), so every appView call below depends on it
        // having run first.
        super.init();

        //unpack assets if new install
        File myDir_root = new File(Environment.getExternalStorageDirectory()+"/bravotix"); 
        // The copy is triggered only when the root bravotix folder is missing. Once that folder
        // exists, even if only partly filled, no asset is copied again.
        if(!myDir_root.exists()){
            System.out.println("New Install");
            Toast.makeText(getApplicationContext(), "Installing content, please wait ...", Toast.LENGTH_LONG).show();
            // The whole asset tree is copied on this thread before onCreate goes on.
            copyFileOrDir("bravotix");
        }
            
        // Create the directories on external storage
        File myDir = new File(Environment.getExternalStorageDirectory()+"/bravotix/bible");
        // Each folder is checked on its own, so all of them exist even when the assets did not
        // contain them. A failed mkdirs is only logged and startup continues.
        if (!myDir.exists())
            if (!myDir.mkdirs()) {
                Log.i("tag", "could not create directory bible");
            }
        myDir = new File(Environment.getExternalStorageDirectory()+"/bravotix/colors");
        if (!myDir.exists())
            if (!myDir.mkdirs()) {
                Log.i("tag", "could not create directory colors");
            }
        myDir = new File(Environment.getExternalStorageDirectory()+"/bravotix/fonts");
        if (!myDir.exists())
            if (!myDir.mkdirs()) {
                Log.i("tag", "could not create directory fonts");
            }
        myDir = new File(Environment.getExternalStorageDirectory()+"/bravotix/images");
        if (!myDir.exists())
            if (!myDir.mkdirs()) {
                Log.i("tag", "could not create directory images");
            }
        myDir = new File(Environment.getExternalStorageDirectory()+"/bravotix/settings");
        if (!myDir.exists())
            if (!myDir.mkdirs()) {
                Log.i("tag", "could not create directory settings");
            }
        myDir = new File(Environment.getExternalStorageDirectory()+"/bravotix/slides");
        if (!myDir.exists())
            if (!myDir.mkdirs()) {
                Log.i("tag", "could not create directory slides");
            }
        myDir = new File(Environment.getExternalStorageDirectory()+"/bravotix/songs");
        if (!myDir.exists())
            if (!myDir.mkdirs()) {
                Log.i("tag", "could not create directory songs");
            }

        hs = new helloServer();
        hso = new helloSocket();
        // An exception from any of these calls is only printed, and the calls after it are
        // skipped. The page still loads either way.
        try {
            hs.setState(s);
            hs.start();
            hso.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
       
        appView.clearCache(true);
        appView.clearHistory();

        // This cast and the engine cast below rely on appView using Cordova's system WebView
        // engine.
        WebView myWebView = (WebView) appView.getView(); //The webview for our app
        myWebView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) appView.getEngine())
        {

            // every request updates the state and pushes the new timestamps to all websocket clients
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                // update changes at most one field and its timestamp, for example a URL ending in
                // ?title=<Base64 text> sets data_title and ts_title. The message is built and
                // broadcast on every request, even when nothing changed.
                s.update(url);
                // Carries only the nine long timestamps and none of the data strings. Because
                // these are bare numbers, plain concatenation yields valid JSON.
                String msg = 
                    "{"+
                        "\"song\":"+s.ts_song+","+
                        "\"font\":"+s.ts_font+","+
                        "\"color\":"+s.ts_color+","+
                        "\"size\":"+s.ts_size+","+
                        "\"title\":"+s.ts_title+","+
                        "\"subtitle\":"+s.ts_subtitle+","+
                        "\"image\":"+s.ts_image+","+
                        "\"slide\":"+s.ts_slide+","+
                        "\"animation\":"+s.ts_animation+""+
                    "}";
                hso.userList.sendToAll(msg);
                // The default response is always returned, so this client only observes requests
                // and never replaces their content.
                return super.shouldInterceptRequest(view, url);
            }

            // the form a WebView calls
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
            {
                // This overload forwards the URL to the string version, so the update and
                // broadcast also run on this path. It then defers to the parent's own handling.
                shouldInterceptRequest(view, request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }
        });

        //present startUrl initially
        super.loadUrl(Config.getStartUrl());

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        s.setIP(wm);
    }

    @Override
    public void onDestroy() {
        hs.stop();
        hso.stop();
        super.onDestroy();
    }

    /**
     * Recursively mirrors an asset path under TARGET_BASE_PATH. AssetManager.list returns no
     * entries for a file, so an empty result sends the path to copyFile. For example, "bravotix"
     * creates the bravotix folder and recurses into entries such as "bravotix/songs". An empty
     * asset folder also lists as empty; its copyFile open fails and is only logged.
     */
    private void copyFileOrDir(String path) {
        AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try {
            Log.i("tag", "copyFileOrDir() "+path);
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = TARGET_BASE_PATH + path;
                Log.i("tag", "path="+fullPath);
                File dir = new File(fullPath);
                if (!dir.exists())
                    if (!dir.mkdirs()){
                         Log.i("tag", "could not create dir "+fullPath);
                    }
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    // An empty path is the asset root, so children are named without a leading
                    // slash.
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";
                    copyFileOrDir(p + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
            
    }

    /**
     * Streams one asset to the same relative path under TARGET_BASE_PATH in 1024-byte chunks,
     * overwriting any existing file. The parent folder must already exist, which copyFileOrDir
     * ensures by creating it before recursing.
     */
    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();

        InputStream in = null;
        OutputStream out = null;
        File newFileName = null;
        try {
            Log.i("tag", "copyFile() "+filename);
            in = assetManager.open(filename);
            newFileName = new File(TARGET_BASE_PATH, filename);
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            
            // Registers the new file with the media scanner so it becomes visible to media
            // queries. The completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[] { newFileName.toString() }, null, new MediaScannerConnection.OnScanCompletedListener(){
                  @Override
                  public void onScanCompleted(String path, Uri uri) 
                  {
                  }
            });
        } catch (Exception e) {
            // Any failure for this file is logged and the caller goes on with the next asset.
            Log.e("tag", "Exception in copyFile() "+e.toString());
            
        }

    }
}
