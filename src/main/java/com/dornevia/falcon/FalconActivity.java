/*
 * The base of an activity that binds the connection service itself: it holds the binding that
 * ScreenNavigator.bind returns and is told once the service is bound.
 */
package com.dornevia.falcon;

import com.dornevia.falcon.navigation.ScreenNavigator;

public abstract class FalconActivity extends BaseActivity2 {

    /**
     * Set by the subclass from ScreenNavigator.bind; used to listen for connection broadcasts and
     * to unbind again.
     */
    protected ScreenNavigator.Binding serviceBinding;

    /**
     * Called once the connection service is bound and its client is ready, before the subclass
     * uses it.
     */
    protected void onConnectionServiceBound() {
    }
}
