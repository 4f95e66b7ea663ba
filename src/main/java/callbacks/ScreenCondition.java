package callbacks;

/** Asked whether a screen stays up. */
public interface ScreenCondition {
    boolean shouldKeep();
}
