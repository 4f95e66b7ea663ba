package api;

/** A listener of an API client, implemented by its caller. */
public interface Listener {
}
