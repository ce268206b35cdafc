/*
 * Static image helpers: building android.resource URIs, naming and saving bitmaps into app-private
 * storage, clearing the cache directory, and checking whether a path exists.
 */
package com.dornevia.falcon.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dornevia.util.StreamUtils;
import com.dornevia.falcon.service.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static final String TAG = ImageUtils.class.getSimpleName();

    public static Uri getResourceUri(Context context, int resourceId) {
        Uri mUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://"
                + context.getResources().getResourcePackageName(resourceId)
                + '/'
                + context.getResources().getResourceTypeName(resourceId)
                + '/'
                + context.getResources().getResourceEntryName(resourceId));
        return mUri;
    }

    public static final String createImageFileName(int code) {
        // Code 7 gives IMG_7.png.
        return "IMG_" + code + ".png";
    }

    /**
     * Empties the cache directory first, then writes the bitmap as JPEG at quality 90 to the named
     * file in the app's private files directory and returns its path. Returns null on an
     * IOException, and the stream is closed in every case.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, int code) {
        String path = null;
        FileOutputStream fos = null;
        try {
            clearCache(context);
            String imageFileName = createImageFileName(code);
            fos = context.openFileOutput(imageFileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            File lastTmpFile = context.getFileStreamPath(imageFileName);
            path = lastTmpFile.toString();
        } catch (IOException e) {
            Logger.logError(TAG, "Failed to save bitmap", e);
        } finally {
            StreamUtils.closeQuietly(fos);
        }
        return path;
    }

    private static void clearCache(Context context) {
        File dir;
        try {
            dir = context.getCacheDir();
            // Any exception while deleting is logged and swallowed, so the save goes on.
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) {
            Logger.logError("Delete cache Exception ", "Exception: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Deletes children depth first and stops with false at the first one that fails. The directory
     * itself, here the cache directory, is deleted last.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Expects a full path, such as one returned by saveBitmap.
     */
    public static boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }
}
