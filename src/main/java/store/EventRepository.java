package store;

import providers.EventDestination;
import providers.EventPayload;

/** Keeps events until they are uploaded. */
public interface EventRepository {
    long persist(EventDestination destination, EventPayload payload);
}
