package store;

/** Settings of the local event store. */
public final class StoreConfig {
}
