package clock;

/** A clock that the library's caller hands in. */
public interface TimeSource {
}
