package scheduling;

import callbacks.ScheduleCallback;

import providers.EventDestination;
import providers.EventPayload;

/** Schedules an event for its destination. */
public interface EventScheduler {
    void schedule(EventDestination destination, EventPayload payload, ScheduleCallback callback);
}
