/*
 * Callbacks the fade tasks use to report a cancelled or applied transition.
 */
package com.dornevia.falcon.transition;

public interface TransitionListener {

    public void onCancelled();
    public void onApplied();

}
