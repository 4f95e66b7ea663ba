package callbacks;

/** Handed to EventScheduler.schedule by its caller. */
public interface ScheduleCallback {
}
