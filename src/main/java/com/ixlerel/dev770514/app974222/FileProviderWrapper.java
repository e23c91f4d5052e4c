/*
 * Turns a file into a content Uri through the support library's FileProvider, under the authority
 * the caller passes, so the file can be handed to another app.
 */
package com.ixlerel.dev770514.app974222;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Hands files out through the manifest's FileProvider. */
public final class FileProviderWrapper {

    private FileProviderWrapper() {
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
