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

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

/**
 * Shared view helpers: system-inset padding, layout direction, dp conversion, content-root lookup,
 * tint mode parsing and the soft keyboard.
 */
public class q_2 {
    public interface e_2 {
        WindowInsetsCompat a(View view, WindowInsetsCompat insets, f_2 paddingInit);
    }

    /**
     * Only the bottom, left and right styleable flags are read, so top padding never receives
     * insets here.
     */
    public static void a(View view, AttributeSet attributes, int defStyleAttr,
                         int defStyleRes, final e_2 listener) {
        Context context = view.getContext();
        TypedArray a = context.obtainStyledAttributes(
                attributes,
                R.styleable.Insets,
                defStyleAttr,
                defStyleRes);
        final boolean paddingBottom = a.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
        final boolean paddingLeft = a.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
        final boolean paddingRight = a.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);

        // The flags are copied to finals before recycling, because the TypedArray must not be read
        // afterwards.
        a.recycle();

        b(view, new e_2() {
            @Override
            public WindowInsetsCompat a(View view, WindowInsetsCompat insets,
                                        f_2 paddingInit) {
                // The bottom system window inset is added to the bottom padding in d.
                if (paddingBottom) {
                    paddingInit.d += insets.getSystemWindowInsetBottom();
                }

                // The flags name physical sides but f_2 holds start and end: in RTL, left feeds
                // end (c) and right feeds start (a).
                boolean rtl = h(view);
                if (paddingLeft) {
                    if (rtl) {
                        paddingInit.c += insets.getSystemWindowInsetLeft();
                    } else {
                        paddingInit.a += insets.getSystemWindowInsetLeft();
                    }
                }

                if (paddingRight) {
                    if (rtl) {
                        paddingInit.a += insets.getSystemWindowInsetRight();
                    } else {
                        paddingInit.c += insets.getSystemWindowInsetRight();
                    }
                }

                // Padding is applied before the caller's listener runs, so any further change that
                // listener makes to paddingInit needs another paddingInit.a(view) to take effect.
                paddingInit.a(view);

                if (listener != null) {
                    return listener.a(view, insets, paddingInit);
                }

                // With no listener the insets are returned unchanged, leaving them available to
                // other views.
                return insets;
            }
        });
    }

    /**
     * Padding is captured once, at install time, and every dispatch starts from a copy of it.
     * Example: start padding 16 and an inset of 24 give 40 on every pass, not 40 then 64.
     */
    @SuppressWarnings("deprecation")
    public static void b(View view, final e_2 listener) {
        // Store the initial padding of the view
        final f_2 initialPadding =
                new f_2(
                        ViewCompat.getPaddingStart(view),
                        view.getPaddingTop(),
                        ViewCompat.getPaddingEnd(view),
                        view.getPaddingBottom());

        ViewCompat.setOnApplyWindowInsetsListener(
                view,
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view,
                                                                  WindowInsetsCompat insets) {
                        // Pass in a copy of the initial padding
                        return listener.a(view, insets, new f_2(initialPadding));
                    }
                }
        );
        // Requests insets for the view now, or on first attach when it is not attached yet, so
        // the new listener is reached even if insets were dispatched earlier.
        j(view);
    }

    // Padding values: a = start, b = top, c = end, d = bottom
    public static class f_2 {
        /**
         * Fields are public and mutable so listeners can add to them; the copy constructor keeps
         * the stored initial values untouched.
         */
        public int a;
        public int b;
        public int c;
        public int d;

        public f_2(int start, int top, int end, int bottom) {
            this.a = start;
            this.b = top;
            this.c = end;
            this.d = bottom;
        }

        public f_2(f_2 other) {
            this.a = other.a;
            this.b = other.b;
            this.c = other.c;
            this.d = other.d;
        }

        public void a(View view) {
            // Relative padding is used so a and c follow the layout direction.
            ViewCompat.setPaddingRelative(view, a, b, c, d);
        }
    }

    /**
     * Returns the sum of ViewCompat.getElevation over all ancestors of the view.
     */
    public static float g(View view) {
        float offset = 0f;
        ViewParent viewAncestor = view.getParent();
        // The walk stops at the first parent that is not a View; a view with no parent yields 0.
        while (viewAncestor instanceof View) {
            offset += ViewCompat.getElevation((View) viewAncestor);
            viewAncestor = viewAncestor.getParent();
        }
        return offset;

    }

    /**
     * Returns true if the {@link View} is laid out with a RTL direction.
     */
    public static boolean h(View view) {
        return (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    public static float c(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The result is an unrounded float. Example: 8 dp at density 2.0 gives 16f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Creates a ViewOverlayImpl for the root content view of the given view.
     */
    public static ViewOverlayImpl e(View view) {
        // Returns null when the view is null or no content root is found.
        return f(d(view));
    }

    public static ViewOverlayImpl f(View view) {
        if (view == null) {
            return null;
        }
        return new ViewOverlayApi18(view);
    }

    public static PorterDuff.Mode i(int mode, PorterDuff.Mode defaultMode) {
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
            // Codes not listed here fall back to defaultMode.
            default:
                return defaultMode;
        }
    }

    public static ViewGroup d(View view) {
        if (view == null) {
            return null;
        }

        // android.R.id.content is preferred; the root itself is used only when it is a ViewGroup
        // other than the view.
        View rootView = view.getRootView();
        final ViewGroup androidContentView = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (androidContentView != null) {
            return androidContentView;
        } else {
            if (rootView != view && rootView instanceof ViewGroup) {
                return (ViewGroup) rootView;
            } else {
                // A view that is its own root and has no content child gives null.
                return null;
            }
        }
    }

    public static void j(View view) {
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // The listener removes itself, so it acts only on the first attach.
                    view.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(view);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }

    public static void k(final View focusedView) {
        focusedView.requestFocus();
        // Showing the keyboard is posted so it runs on a later pass of the view's message queue,
        // after requestFocus has returned.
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
