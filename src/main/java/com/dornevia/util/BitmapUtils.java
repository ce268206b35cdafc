/*
 * Loads an image from a content Uri at a reduced size and in upright orientation.
 * decodeSampledBitmap reads the whole stream into a byte array and decodes only the bounds to
 * learn the size. calculateInSampleSize then picks a power-of-two reduction, and the pixels are
 * decoded and passed to fixOrientation along with the orientation value read from the same bytes.
 * fixOrientation rotates or mirrors through a Matrix and recycles the bitmap it replaces.
 */
package com.dornevia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.b.a;
import android.view.View;

import com.dornevia.common.util.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static final String TAG = BitmapUtils.class.getSimpleName();

    private BitmapUtils() {
    }

    /**
     * Picks the largest power of two that keeps both halved dimensions at or above the requested
     * size. For a 4000x3000 image with a 500x500 request, the result is 4. A negative request
     * or zero request leaves the size at 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Both requests must be positive, and the image must exceed at least one of them; a
        // 400x300 image with a 500x500 request skips the loop and stays at 1.
        if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight &&
                    (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            stream = resolver.openInputStream(uri);
            // The content is read once into memory because an InputStream only reads forward,
            // while the three decodes below each start from the first byte; readBytes also closes
            // stream.
            final byte[] bytes = StreamUtils.readBytes(stream);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode this decode fills just outWidth and outHeight and allocates no
            // pixels, so its return value is ignored.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            Logger.debug(TAG, "Sample Size: " + options.inSampleSize);
            // This flag must be cleared before the real decode, otherwise BitmapFactory would
            // again return no bitmap.
            options.inJustDecodeBounds = false;
            // EXIF orientation tag, defaulting to normal (1)
            bitmap = fixOrientation(
                    BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options),
                    new a(new ByteArrayInputStream(bytes)).a("Orientation", 1)
            );
        } catch (IOException e) {
            // Only IOException is caught; on this path bitmap stays null, and null is returned.
            Logger.error(TAG, "Couldn't read URI: " + uri, e);
        } finally {
            // closeQuietly accepts null, which covers openInputStream throwing before stream was
            // assigned.
            StreamUtils.closeQuietly(stream);
        }

        return bitmap;
    }

    public static Bitmap decodeSampledBitmapForView(Context context, Uri uri, View view) {
        // The request is square and uses the longer measured side, so a 1080x1920 view asks for
        // 1920x1920. An unmeasured view gives 0, which calculateInSampleSize treats as no
        // reduction.
        int max = Math.max(view.getMeasuredWidth(), view.getMeasuredHeight());
        return decodeSampledBitmap(context, uri, max, max);
    }

    private static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With the filter flag set, the transform is smoothed; at 90 or 270 degrees the result's
        // width and height are swapped relative to the source.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap fixOrientation(Bitmap bitmap, int orientation) {
        Bitmap result;
        // For 2, 3, 4, 6 and 8, the input is recycled once the new bitmap is built, so callers
        // must keep only the returned one. Any other value, including 5 and 7, returns the input
        // unchanged.
        switch (orientation) {
            case 2: // flip horizontal
                result = flipBitmap(bitmap, true, false);
                // Recycling comes only after createBitmap has copied the source pixels into the
                // new bitmap.
                bitmap.recycle();
                bitmap = result;
                break;
            case 3: // rotate 180
                result = rotateBitmap(bitmap, 180);
                bitmap.recycle();
                bitmap = result;
                break;
            case 4: // flip vertical
                result = flipBitmap(bitmap, false, true);
                bitmap.recycle();
                bitmap = result;
                break;
            case 6: // rotate 90
                result = rotateBitmap(bitmap, 90);
                bitmap.recycle();
                bitmap = result;
                break;
            case 8: // rotate 270
                result = rotateBitmap(bitmap, 270);
                bitmap.recycle();
                bitmap = result;
                break;
            default:
                break;
        }
        return bitmap;
    }

    private static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors across that axis; on a fresh identity matrix, preScale
        // and postScale give the same result.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
