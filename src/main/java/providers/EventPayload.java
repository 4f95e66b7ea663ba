package providers;

/** The body of an event. */
public final class EventPayload {
    public final String content;

    public EventPayload(String content) {
        this.content = content;
    }
}
