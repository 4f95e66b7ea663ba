/*
 * Queues each event for scheduling on the executor as a DeferredTask of kind 2. On the executor's
 * thread that task finds the destination's backend through backendLookup, prepares the payload and
 * runs a GuardedTask through guard. It logs failures to LOGGER, which it shares with this class,
 * so errors never reach the caller of schedule.
 */
package scheduling;

import backends.BackendLookup;

import callbacks.ScheduleCallback;

import com.capacitorjs.plugins.splashscreen.DeferredTask;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import providers.EventDestination;
import providers.EventPayload;

import store.EventRepository;

import sync.CriticalSectionGuard;

import upload.UploadScheduler;

/** The EventScheduler that runs each scheduling (DeferredTask, kind 2) on its executor. */
public final class BackendScheduler implements EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(BackendScheduler.class.getName());

    public final Executor executor;
    public final BackendLookup backendLookup;
    public final UploadScheduler uploadScheduler;
    public final EventRepository repository;
    public final CriticalSectionGuard guard;

    public BackendScheduler(Executor executor, BackendLookup backendLookup,
            UploadScheduler uploadScheduler, EventRepository repository, CriticalSectionGuard guard) {
        this.executor = executor;
        this.backendLookup = backendLookup;
        this.uploadScheduler = uploadScheduler;
        this.repository = repository;
        this.guard = guard;
    }

    @Override
    public void schedule(EventDestination destination, EventPayload payload, ScheduleCallback callback) {
        // Returns as soon as the task is handed over. The callback goes third and the payload
        // fourth, in the order DeferredTask's default branch casts them.
        executor.execute(new DeferredTask(this, destination, callback, payload, 2));
    }
}
