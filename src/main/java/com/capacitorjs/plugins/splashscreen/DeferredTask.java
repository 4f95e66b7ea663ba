/*
 * Wraps one of three deferred actions in a Runnable with four untyped slots, which run() casts
 * back according to kind. Kind 0 hands the slots to SplashScreen.d. Kind 1 invokes a plugin method
 * through the Capacitor bridge. Every other kind schedules an event payload on a transport
 * backend: it looks the backend up by the destination's name, applies the backend's prepare step,
 * and runs a GuardedTask through the scheduler's guard, logging failures on the scheduler's logger
 * instead of throwing them.
 */
package com.capacitorjs.plugins.splashscreen;

import android.animation.Animator;

import backends.Backend;

import callbacks.ScheduleCallback;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.logging.Logger;

import providers.EventDestination;
import providers.EventPayload;

import remote.RemoteBackend;

import scheduling.BackendScheduler;
import scheduling.GuardedTask;

import store.LocalEventStore;

/** Runs one of several deferred tasks, chosen by {@code kind}. */
public final class DeferredTask implements Runnable {
    public final int kind;
    /**
     * Per kind, this is the SplashScreen, the Bridge, or the BackendScheduler; the later slots
     * follow the casts in run().
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SplashScreen.d((SplashScreen) first, (AppCompatActivity) second,
                        (SplashScreenSettings) third,
                        (Animator.AnimatorListener) fourth);
                return;
            }

            // The third slot is the method name, and the plugin id comes from the handle in the
            // second slot.
            case 1: {
                ((Bridge) first).callPluginMethod(((PluginHandle) second).getId(),
                        (String) third, (PluginCall) fourth);
                return;
            }

            default: {
                // These casts run before the try, so a slot of the wrong type escapes run() as a
                // ClassCastException instead of being logged.
                BackendScheduler scheduler = (BackendScheduler) first;
                EventDestination destination = (EventDestination) second;
                ScheduleCallback callback = (ScheduleCallback) third;
                EventPayload payload = (EventPayload) fourth;

                Logger log = BackendScheduler.LOGGER;

                try {
                    Backend backend =
                            scheduler.backendLookup.find(destination.backendName);

                    // An unknown backend name logs a warning and returns without preparing or
                    // scheduling anything.
                    if (backend == null) {
                        String message =
                                String.format(
                                        "Transport backend '%s' is not registered",
                                        destination.backendName);

                        log.warning(message);

                        callback.getClass();

                        return;
                    }

                    // The task carries the payload returned by prepare, not the raw payload.
                    EventPayload prepared =
                            ((RemoteBackend) backend)
                                    .prepare(payload);

                    // If the backend is not a RemoteBackend or the guard is not a LocalEventStore,
                    // the casts around here throw a ClassCastException, which the catch below
                    // logs.
                    GuardedTask task =
                            new GuardedTask(
                                    scheduler,
                                    destination,
                                    prepared,
                                    0
                            );

                    ((LocalEventStore) scheduler.guard)
                            .runGuarded(task);

                    callback.getClass();
                } catch (Exception exception) {
                    // Any exception from the lookup, the prepare step or the guarded run ends as a
                    // warning with its message, and nothing is rethrown.
                    log.warning(
                            "Error scheduling event "
                                    + exception.getMessage()
                    );

                    callback.getClass();
                }

                return;
            }
        }
    }

    /**
     * Here the kind comes last, unlike SplashStep. The four objects are cast in run(), so their types
     * must match the kind: 0 for splash, 1 for bridge, anything else for backend scheduling.
     */
    public DeferredTask(
            Object first,
            Object second,
            Object third,
            Object fourth,
            int kind
    ) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
