/*
 * Answers HTTP on port 8080: nine fixed paths return one field of the state given to setState as
 * the body, and any other path is read as a file below external storage and streamed with a
 * content type guessed from its name. The state paths read s, which stays null until setState is
 * called.
 */
package com.bravotix.song;

import android.os.Environment;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

// serves the display screens the current state and the files under external storage
public class helloServer extends NanoHTTPD {
    private state s = null;

    public helloServer() {
        super(8080);
    }

    public void setState(state s_) {
        s = s_;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        switch (uri) {
            case "/song": return new Response(s.data_song);
            case "/font": return new Response(s.data_font);
            case "/color": return new Response(s.data_color);
            case "/size": return new Response(s.data_size);
            case "/title": return new Response(s.data_title);
            case "/subtitle": return new Response(s.data_subtitle);
            case "/image": return new Response(s.data_image);
            case "/slide": return new Response(s.data_slide);
            case "/animation": return new Response(s.data_animation);
        }
        try {
            File file = new File(Environment.getExternalStorageDirectory(), uri);
            // The canonical path resolves '..' and links, so /../outside.txt fails this prefix
            // test. The added separator also rejects the storage root itself and any sibling
            // folder whose name only starts with the storage folder's name.
            if (!file.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri);
            }
            return new Response(Response.Status.OK, URLConnection.guessContentTypeFromName(uri), new FileInputStream(file));
        } catch (IOException e) {
            // A rejected path and a missing or unreadable file all end here as 404.
            return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }
}
