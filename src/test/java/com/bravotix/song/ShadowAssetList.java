/*
 * Robolectric shadow for the test host, not part of the app: Robolectric 4.18.1 lists every file below an
 * asset folder with its sub-path (colors/black.png); a device lists the folder's own entries (colors).
 */
package com.bravotix.song;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        Set<String> names = new LinkedHashSet<String>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
            // Keeps only the first path segment. The LinkedHashSet drops repeats in listing order,
            // so colors/black.png and colors/white.png give colors once.
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
