/*
 * Makes a receiver registered through a context be called with that context's outer context,
 * instead of whatever context Robolectric delivers the broadcast with. Each registration wraps the
 * caller's receiver in a forwarding receiver and records the pair in a static map. It then
 * registers the wrapper with the instrumentation shadow, passing the outer context as the
 * registering context. Unregistering looks the wrapper up by the original receiver, so the
 * instrumentation removes the object it actually holds.
 */
package com.dornevia.falcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * As on a phone, a receiver registered through a context (an activity, a service) gets that
 * context in onReceive; Robolectric would hand it the sender's context.
 */
@Implements(className = "android.app.ContextImpl")
public class OuterContextShadow extends ShadowContextImpl {

    /**
     * Maps each receiver callers pass in to the wrapper that is actually registered. The map is
     * static, so every context shares it. Registering the same receiver twice keeps only the
     * newest wrapper.
     */
    private static final Map<BroadcastReceiver, BroadcastReceiver> forwards = new WeakHashMap<>();

    /**
     * The ContextImpl this shadow is attached to; its getOuterContext is read at registration.
     */
    @RealObject
    private Context realContext;

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Delegates with flags 0, so both overloads go through the same wrapping path.
        return registerReceiver(receiver, filter, 0);
    }

    @Implementation
    protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Read once at registration, so every later broadcast to this receiver gets this same
        // outer context, such as the activity that registered.
        final Context outer = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
        BroadcastReceiver forward = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The context passed in by the delivering side is ignored.
                receiver.onReceive(outer, intent);
            }
        };
        forwards.put(receiver, forward);
        // The instrumentation keeps the wrapper, not the caller's receiver, which is why
        // unregistering has to translate back.
        return ReflectionHelpers.callInstanceMethod(instrumentation(), "registerReceiver",
                ClassParameter.from(BroadcastReceiver.class, forward),
                ClassParameter.from(IntentFilter.class, filter),
                ClassParameter.from(int.class, flags),
                ClassParameter.from(Context.class, outer));
    }

    @Implementation
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        // Uses remove rather than get, so the mapping ends with the registration. A receiver that
        // was never wrapped here is passed through as itself.
        BroadcastReceiver forward = forwards.remove(receiver);
        ReflectionHelpers.callInstanceMethod(instrumentation(), "unregisterReceiver",
                ClassParameter.from(BroadcastReceiver.class, forward != null ? forward : receiver));
    }

    private static Object instrumentation() {
        return Shadow.extract(ShadowInstrumentation.getInstrumentation());
    }
}
