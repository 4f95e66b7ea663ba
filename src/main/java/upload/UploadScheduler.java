package upload;

import providers.EventDestination;

/** Schedules the upload of the events stored for a destination. */
public interface UploadScheduler {
    void schedule(EventDestination destination);
}
