package providers;

/** Where an event goes: the name of the backend that sends it. */
public final class EventDestination {
    public final String backendName;

    public EventDestination(String backendName) {
        this.backendName = backendName;
    }
}
