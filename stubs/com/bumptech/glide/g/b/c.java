// Stand-in for the obfuscated name of Glide 3.7.0's SimpleTarget; the real com.bumptech.glide.request.target.SimpleTarget does the work.
package com.bumptech.glide.g.b;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class c<Z> extends SimpleTarget<Z> {

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        com.bumptech.glide.g.a.c<Z> animation = glideAnimation == null ? null : glideAnimation::animate;
        a(resource, animation);
    }

    /** onResourceReady */
    public abstract void a(Z resource, com.bumptech.glide.g.a.c<? super Z> glideAnimation);
}
