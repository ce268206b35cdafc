// Stand-in for the obfuscated name of Glide 3.7.0's GlideAnimation (com.bumptech.glide.request.animation.GlideAnimation).
package com.bumptech.glide.g.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface c<R> extends GlideAnimation<R> {
}
