package sync;

/** Runs a task as one critical section. */
public interface CriticalSectionGuard {
    void runGuarded(Runnable task);
}
