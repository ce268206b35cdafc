// Stand-in for the obfuscated name of Glide (com.bumptech.glide.Glide 3.7.0, renamed _2 beside the package g); hands each load on to the real Glide.
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.target.Target;

public class g_2 {

    /** with */
    public static Requests a(Activity activity) {
        return new Requests(Glide.with(activity));
    }

    /** clear */
    public static void a(Target<?> target) {
        Glide.clear(target);
    }

    /** The RequestManager that with() returns. */
    public static class Requests {
        private final RequestManager manager;

        Requests(RequestManager manager) {
            this.manager = manager;
        }

        /** load */
        public Load a(String model) {
            return new Load(manager.load(model));
        }
    }

    /** The DrawableTypeRequest that load() returns. */
    public static class Load {
        private final DrawableTypeRequest<String> request;

        Load(DrawableTypeRequest<String> request) {
            this.request = request;
        }

        /** asBitmap */
        public BitmapLoad d() {
            return new BitmapLoad(request.asBitmap());
        }
    }

    /** The BitmapRequestBuilder that asBitmap() returns. */
    public static class BitmapLoad {
        private final BitmapRequestBuilder<String, Bitmap> request;

        BitmapLoad(BitmapRequestBuilder<String, Bitmap> request) {
            this.request = request;
        }

        /** signature */
        public BitmapLoad a(Key signature) {
            return new BitmapLoad(request.signature(signature));
        }

        /** into */
        public <T extends Target<Bitmap>> T a(T target) {
            return request.into(target);
        }
    }
}
