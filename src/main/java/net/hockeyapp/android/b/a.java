package net.hockeyapp.android.b;

import net.hockeyapp.android.tasks.SendFeedbackTask;

/**
 * Callback with no-op defaults; subclasses override what they need.
 */
public abstract class a {

    /**
     * Both overloads are empty, so a subclass may override either alone.
     */
    public void a(final SendFeedbackTask result) {}

    public void a(final SendFeedbackTask result, Boolean response) {}
}
