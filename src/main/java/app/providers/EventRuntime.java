/*
 * Bundles the event runtime's two clocks, its scheduler, its uploader and its upload initializer
 * into one immutable holder. The constructor sets each final field once from its argument, and
 * code that receives the holder reads whichever part it needs straight from the public fields.
 */
package app.providers;

import clock.TimeSource;

import scheduling.EventScheduler;

import upload.EventUploader;
import upload.UploadInitializer;

/** The five parts of the event runtime, as ComponentProvider (kind 0) builds it. */
public final class EventRuntime {
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;
    public final EventScheduler scheduler;
    public final EventUploader uploader;
    public final UploadInitializer uploadInitializer;

    public EventRuntime(TimeSource wallClock, TimeSource monotonicClock, EventScheduler scheduler,
            EventUploader uploader, UploadInitializer uploadInitializer) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        this.uploadInitializer = uploadInitializer;
    }
}
