/*
 * Gives code that needs a file path a readable copy of a URI's content.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriUtils {

    /**
     * A file path for a content URI: its content copied into the cache folder, since the
     * providers of newer Android versions give no path. Null when it cannot be read.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        // The file name comes from the URI string's hash, so reading the same URI again reuses and
        // overwrites the same cache file.
        File file = new File(context.getCacheDir(), "uri_" + Integer.toHexString(uri.toString().hashCode()));
        try {
            FileUtils.writeFile(file, context.getContentResolver().openInputStream(uri), false);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
