package scheduling;

import providers.EventDestination;
import providers.EventPayload;

/** Stores an event with its prepared payload and schedules its upload; run under the store's guard. */
public final class GuardedTask implements Runnable {
    public final BackendScheduler scheduler;
    public final EventDestination destination;
    public final EventPayload payload;
    public final int kind;

    public GuardedTask(BackendScheduler scheduler, EventDestination destination, EventPayload payload, int kind) {
        this.scheduler = scheduler;
        this.destination = destination;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        scheduler.repository.persist(destination, payload);
        scheduler.uploadScheduler.schedule(destination);
    }
}
