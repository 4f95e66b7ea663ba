package backends;

/** Finds a registered backend by name; null when none is registered under it. */
public interface BackendLookup {
    Backend find(String name);
}
