package com.dornevia.falcon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.HaDeviceService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for a run under Robolectric: creates HaDeviceService and hands its binder to
 * every bindService, starts the activities and services that the app starts, and runs the main
 * looper's clock.
 */
public class AndroidHost {

    /** The stand-in hearing aids bonded to the phone, or null. */
    public final HearingAidPair aids;
    public final Application app = RuntimeEnvironment.getApplication();
    public final HaDeviceService service;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** Intents that the app started for other apps (a store page, a camera, a permission request). */
    public final List<Intent> outside = new ArrayList<>();

    /** With -Dfalcon.ble=true the phone has Bluetooth LE and the stand-in hearing aids. */
    public AndroidHost() {
        this(Boolean.getBoolean("falcon.ble") ? new HearingAidPair() : null);
    }

    /** With aids, which must be made before the app, the app finds them bonded. */
    public AndroidHost(HearingAidPair aids) {
        this.aids = aids;
        if (aids != null) {
            aids.install(app);
        }
        ServiceController<HaDeviceService> controller = Robolectric.buildService(HaDeviceService.class).create();
        services.add(controller);
        service = controller.get();
        // As on a phone, unbinding doesn't call onServiceDisconnected: only a dead service does.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ComponentName name = new ComponentName(app, HaDeviceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(app, HaDeviceService.class)));
    }

    /** Starts the manifest's launcher activity, as tapping the app's icon does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity the intent names; the one in front is paused and stopped. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Activity front = current();
        if (front != null) {
            ActivityController<? extends Activity> last = activities.get(activities.size() - 1);
            last.pause().stop();
            if (front.isFinishing()) {
                last.destroy();
                activities.remove(last);
            }
        }
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // As on a phone, the activity is its own context's outer context, which its receivers get.
            Context base = controller.get().getBaseContext();
            while (base instanceof ContextWrapper) {
                base = ((ContextWrapper) base).getBaseContext();
            }
            ReflectionHelpers.callInstanceMethod(base, "setOuterContext",
                    ReflectionHelpers.ClassParameter.from(Context.class, controller.get()));
            activities.add(controller.setup());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher and lets it run until Home is in front. */
    public Activity launchToHome() {
        launch();
        for (int i = 0; i < 300 && !(current() instanceof HomeActivity); i++) {
            settle(100);
        }
        if (!(current() instanceof HomeActivity)) {
            throw new AssertionError("Home did not open; in front: " + current());
        }
        return settle(1000);
    }

    /** The text that the activity's view with this id shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity in front, or null. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Lets the given time pass, starting each activity and service the app starts meanwhile. The
     * simulated pair answers from its own threads, so each step also gives them a little real time.
     */
    @SuppressWarnings("unchecked")
    public Activity settle(long millis) {
        for (long passed = 0; passed <= millis; passed += 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<? extends Service> type =
                            (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                    // Robolectric lists each bindService intent here too. As on a phone, a service
                    // that runs already (HaDeviceService is one from the start) is not made again.
                    ServiceController<? extends Service> running = null;
                    for (ServiceController<? extends Service> controller : services) {
                        if (type.isInstance(controller.get())) {
                            running = controller;
                        }
                    }
                    if (running == null) {
                        services.add(Robolectric.buildService(type, next).create().startCommand(0, 1));
                    } else if (type != HaDeviceService.class) {
                        running.withIntent(next).startCommand(0, services.size() + 1);
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    outside.add(next);
                }
            }
            Activity front = current();
            if (front != null && front.isFinishing() && activities.size() > 1) {
                activities.remove(activities.size() - 1).pause().stop().destroy();
                activities.get(activities.size() - 1).restart().resume();
            }
        }
        return current();
    }
}
