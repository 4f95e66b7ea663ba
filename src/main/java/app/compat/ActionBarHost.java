/*
 * Abstract base for an action-bar implementation: each subclass must supply the abstract
 * visibility, display, title, theming and shortcut operations. The remaining hooks are optional
 * no-ops that report "not handled" until a subclass overrides them.
 */
package app.compat;

import android.content.Context;
import android.view.KeyEvent;

import androidx.appcompat.view.ActionMode;

public abstract class ActionBarHost {

    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public void onDestroy() {
    }

    public abstract Context getThemedContext();

    public abstract void setBackgroundVisible(boolean visible);

    public abstract boolean isShowing();

    public abstract void hide();

    public abstract int getDisplayOptions();

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setWindowTitle(CharSequence title);

    /**
     * Returning null means no action mode was started, so callers must handle a null result.
     */
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return null;
    }

    public boolean hasExpandedActionView() {
        return false;
    }

    public boolean collapseActionView() {
        return false;
    }

    public boolean onMenuKeyEvent(KeyEvent event) {
        return false;
    }

    public abstract boolean onKeyShortcut(int keyCode, KeyEvent event);

    /**
     * False tells the caller the back press was not consumed here and should continue to other
     * handlers.
     */
    public boolean onBackPressed() {
        return false;
    }
}
