// Stand-in for the obfuscated name of play-services-maps' Circle (a = remove): a circle kept by the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class c {

    private final CircleOptions options;
    private final Collection<c> owner;

    public c(CircleOptions options, Collection<c> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void a() {
        owner.remove(this);
    }
}
