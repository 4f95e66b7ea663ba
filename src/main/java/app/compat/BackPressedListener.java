package app.compat;

/** What BackDispatchCompat's callback calls when the system back is invoked. */
public interface BackPressedListener {
    void onBackPressed();
}
