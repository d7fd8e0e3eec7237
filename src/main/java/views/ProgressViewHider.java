package views;

import android.view.View;

/**
 * Ends a view's loading look once its content has loaded; the view itself stays shown.
 */
public final class ProgressViewHider {
    public static void hide(View view) {
        view.clearAnimation();
        ViewHider.show(view);
    }
}
