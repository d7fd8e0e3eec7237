/*
 * View helpers: padding that grows by the system window insets, ancestor elevation, RTL detection,
 * dp conversion, content-view overlays, tint-mode parsing and showing the keyboard. On the inset
 * path, the attribute overload reads three flags from the Insets styleable and wraps the caller's
 * listener. The two-argument overload captures the view's padding once and hands each inset
 * dispatch a fresh copy of it. The wrapper adds the flagged insets to that copy, applies it, and
 * then calls the caller's listener. Because every dispatch starts from the captured padding,
 * repeated dispatches do not stack insets.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

public class ViewUtils {
    /**
     * Each call receives its own RelativePadding copy, so changes to it do not carry over to the
     * next dispatch.
     */
    public interface OnApplyWindowInsetsListener {
        WindowInsetsCompat onApplyWindowInsets(
                View view, WindowInsetsCompat insets, RelativePadding paddingInit);
    }

    public static void doOnApplyWindowInsets(View view, AttributeSet attributes, int defStyleAttr,
            int defStyleRes, final OnApplyWindowInsetsListener listener) {
        Context context = view.getContext();
        TypedArray a = context.obtainStyledAttributes(
                attributes,
                R.styleable.Insets,
                defStyleAttr,
                defStyleRes);
        // Every flag defaults to false; no top flag is read, so top padding keeps its initial
        // value.
        final boolean paddingBottom = a.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
        final boolean paddingLeft = a.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
        final boolean paddingRight = a.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);

        // The flags are already copied into final locals, so the TypedArray can be recycled before
        // any dispatch.
        a.recycle();

        doOnApplyWindowInsets(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets,
                                                          RelativePadding paddingInit) {
                // The bottom system window inset is added to the bottom padding.
                if (paddingBottom) {
                    // Example: with an initial bottom of 16 and an inset of 48, every dispatch
                    // gives 64, not 112 on the second, because paddingInit is a fresh copy.
                    paddingInit.bottom += insets.getSystemWindowInsetBottom();
                }

                // The flags name physical sides but RelativePadding holds start and end: in RTL,
                // left feeds end and right feeds start.
                boolean rtl = isLayoutRtl(view);
                if (paddingLeft) {
                    if (rtl) {
                        paddingInit.end += insets.getSystemWindowInsetLeft();
                    } else {
                        paddingInit.start += insets.getSystemWindowInsetLeft();
                    }
                }

                if (paddingRight) {
                    if (rtl) {
                        paddingInit.start += insets.getSystemWindowInsetRight();
                    } else {
                        paddingInit.end += insets.getSystemWindowInsetRight();
                    }
                }

                // Padding is applied before the caller's listener runs, so any further change that
                // listener makes to paddingInit needs another paddingInit.applyToView(view) to
                // take effect.
                paddingInit.applyToView(view);

                // With a null listener, the insets are returned as received.
                if (listener != null) {
                    return listener.onApplyWindowInsets(view, insets, paddingInit);
                }

                return insets;
            }
        });
    }

    /**
     * The padding captured here is what every dispatch starts from, so padding set on the view
     * later is overwritten at the next inset dispatch.
     */
    @SuppressWarnings("deprecation")
    public static void doOnApplyWindowInsets(
            View view, final OnApplyWindowInsetsListener listener) {
        // Store the initial padding of the view
        final RelativePadding initialPadding =
                new RelativePadding(
                        ViewCompat.getPaddingStart(view),
                        view.getPaddingTop(),
                        ViewCompat.getPaddingEnd(view),
                        view.getPaddingBottom());

        // ViewCompat keeps one such listener per view, so this replaces any listener set before.
        ViewCompat.setOnApplyWindowInsetsListener(
                view,
                new androidx.core.view.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view,
                                                                  WindowInsetsCompat insets) {
                        // Pass in a copy of the initial padding
                        return listener.onApplyWindowInsets(
                                view, insets, new RelativePadding(initialPadding));
                    }
                }
        );
        // Requests insets for the view now, or on first attach when it is not attached yet, so
        // the new listener is reached even if insets were dispatched earlier.
        requestApplyInsetsWhenAttached(view);
    }

    /**
     * Mutable padding in start/top/end/bottom terms, filled in by the inset listeners.
     */
    public static class RelativePadding {
        public int start;
        public int top;
        public int end;
        public int bottom;

        public RelativePadding(int start, int top, int end, int bottom) {
            this.start = start;
            this.top = top;
            this.end = end;
            this.bottom = bottom;
        }

        /**
         * Copies all four fields, giving each dispatch its own instance to change.
         */
        public RelativePadding(RelativePadding other) {
            this.start = other.start;
            this.top = other.top;
            this.end = other.end;
            this.bottom = other.bottom;
        }

        public void applyToView(View view) {
            // Relative padding is used so start and end follow the layout direction.
            ViewCompat.setPaddingRelative(view, start, top, end, bottom);
        }
    }

    /**
     * Returns the sum of ViewCompat.getElevation over all ancestors of the view.
     */
    public static float getParentAbsoluteElevation(View view) {
        // Example: ancestors with elevations 2 and 4 give 6. The loop stops at the first parent
        // that is not a View.
        float offset = 0f;
        ViewParent viewAncestor = view.getParent();
        while (viewAncestor instanceof View) {
            offset += ViewCompat.getElevation((View) viewAncestor);
            viewAncestor = viewAncestor.getParent();
        }
        return offset;

    }

    /**
     * Returns true if the {@link View} is laid out with a RTL direction.
     */
    public static boolean isLayoutRtl(View view) {
        return (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    public static float dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: 8 dp on a display with density 2.0 gives 16f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Creates a ViewOverlayImpl for the root content view of the given view.
     */
    public static ViewOverlayImpl getContentViewOverlay(View view) {
        return getOverlay(getContentView(view));
    }

    /**
     * A null view gives null; otherwise a new ViewOverlayApi18 is created on every call.
     */
    public static ViewOverlayImpl getOverlay(View view) {
        if (view == null) {
            return null;
        }
        return new ViewOverlayApi18(view);
    }

    public static PorterDuff.Mode parseTintMode(int mode, PorterDuff.Mode defaultMode) {
        // Only the six listed values map to a mode; any other value, such as 7, returns
        // defaultMode.
        switch (mode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    /**
     * Prefers the android.R.id.content view under the root. Failing that, it uses the root itself
     * when the root is a ViewGroup other than the given view. Otherwise, including when the view
     * is its own root, it returns null.
     */
    public static ViewGroup getContentView(View view) {
        if (view == null) {
            return null;
        }

        View rootView = view.getRootView();
        final ViewGroup androidContentView = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (androidContentView != null) {
            return androidContentView;
        } else {
            if (rootView != view && rootView instanceof ViewGroup) {
                return (ViewGroup) rootView;
            } else {
                return null;
            }
        }
    }

    public static void requestApplyInsetsWhenAttached(View view) {
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            // The listener removes itself on the first attach, so insets are requested only once.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(view);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }

    public static void requestFocusAndShowKeyboard(final View focusedView) {
        focusedView.requestFocus();
        // The show request is posted to the view's message queue, so it runs after the current
        // work, once the focus request has been handled.
        focusedView.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
