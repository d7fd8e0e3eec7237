/*
 * Checks ViewUtils in three areas. The first is adding window insets to a view's padding through
 * attributes. The second is RTL detection. The third is dp conversion and tint-mode parsing.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Padding 1, 2, 3, 4 plus the left, right and bottom insets; top is not applied.
    private void assertInsetPadding(int layoutDirection) {
        View view = new View(context);
        view.setLayoutDirection(layoutDirection);
        view.setPadding(1, 2, 3, 4);
        // Only the left, right and bottom inset attributes are set to true, so
        // doOnApplyWindowInsets leaves the top padding alone.
        ViewUtils.doOnApplyWindowInsets(view, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.paddingLeftSystemWindowInsets, "true")
                .addAttribute(R.attr.paddingRightSystemWindowInsets, "true")
                .addAttribute(R.attr.paddingBottomSystemWindowInsets, "true").build(), 0, 0, null);
        // The insets are left 10, top 5, right 20, bottom 30. Added to padding 1, 2, 3, 4 they
        // give 11, 2, 23, 34, and the top inset of 5 is ignored.
        ViewCompat.dispatchApplyWindowInsets(view, new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(10, 5, 20, 30)).build());
        assertEquals(layoutDirection == View.LAYOUT_DIRECTION_RTL, ViewUtils.isLayoutRtl(view));
        assertArrayEquals(new int[] {11, 2, 23, 34}, new int[] {view.getPaddingLeft(),
                view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()});
    }

    @Test
    public void addsSideAndBottomInsetsToPadding() {
        assertInsetPadding(View.LAYOUT_DIRECTION_LTR);
    }

    @Test
    public void rtlKeepsInsetsOnTheirPhysicalSides() {
        // A view resolves to RTL only when the application declares RTL support, so the flag must
        // be set before the direction takes effect.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        // The expected padding is the same as in LTR: the left inset stays on the left and the
        // right inset on the right.
        assertInsetPadding(View.LAYOUT_DIRECTION_RTL);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void convertsDpAndParsesTintModes() {
        // xhdpi has a density of 2, so 8 dp gives 16 px.
        assertEquals(16f, ViewUtils.dpToPx(context, 8), 0.001f);
        assertEquals(PorterDuff.Mode.MULTIPLY, ViewUtils.parseTintMode(14, null));
        // A value with no mode mapping returns the supplied default, here SRC_IN.
        assertEquals(PorterDuff.Mode.SRC_IN, ViewUtils.parseTintMode(4, PorterDuff.Mode.SRC_IN));
    }
}
