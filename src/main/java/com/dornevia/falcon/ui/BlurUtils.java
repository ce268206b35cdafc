package com.dornevia.falcon.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Crops background images to the size of the view that shows them and builds their blurred
 * version. Runs on the fade tasks' worker threads.
 */
public class BlurUtils {

    /**
     * The blurred image is computed at this fraction of the view size and scaled up when drawn.
     */
    private static final int DOWNSCALE = 4;
    private static final int RADIUS = 6;

    /**
     * Scales the bitmap to cover the view and crops the centre to the view's size. A view that is
     * not laid out yet keeps the bitmap's own size.
     */
    public static Bitmap cropToView(View view, Bitmap bitmap) {
        int width = view.getWidth() > 0 ? view.getWidth() : bitmap.getWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : bitmap.getHeight();

        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);

        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, matrix, null);
        return cropped;
    }

    /**
     * Same as cropToView(View, Bitmap) for a drawable, which is drawn at its own bounds first.
     */
    public static Bitmap cropToView(View view, Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return cropToView(view, ((BitmapDrawable) drawable).getBitmap());
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, view.getWidth());
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return cropToView(view, bitmap);
    }

    /**
     * Crops the bitmap to the view and blurs it: a box blur run twice in each direction on a
     * quarter-size copy, scaled back to the view's size.
     */
    public static Bitmap blurCroppedBitmap(View view, Bitmap bitmap) {
        Bitmap cropped = cropToView(view, bitmap);
        int width = Math.max(1, cropped.getWidth() / DOWNSCALE);
        int height = Math.max(1, cropped.getHeight() / DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(cropped, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(blurred, cropped.getWidth(), cropped.getHeight(), true);
    }

    /**
     * Averages each pixel with RADIUS neighbours on either side along one axis, per channel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
