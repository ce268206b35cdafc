package net.hockeyapp.android.b;

import net.hockeyapp.android.e.d;

/**
 * Callback with no-op defaults; subclasses override what they need.
 */
public abstract class a {

    /**
     * Both overloads are empty, so a subclass may override either alone.
     */
    public void a(final d result) {}

    public void a(final d result, Boolean response) {}
}
