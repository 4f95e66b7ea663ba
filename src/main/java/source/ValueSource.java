package source;

/** Supplies a dependency when asked. */
public interface ValueSource {
    Object get();
}
