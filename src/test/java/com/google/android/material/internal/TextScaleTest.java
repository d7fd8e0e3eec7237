/*
 * Checks that TextScale animates a view's scale between two captured states, and creates no
 * animator when the two scales match.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.animation.ValueAnimator;
import android.widget.TextView;
import androidx.transition.TransitionValues;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextScaleTest {
    private final TextView start = new TextView(RuntimeEnvironment.getApplication());
    private final TextView end = new TextView(RuntimeEnvironment.getApplication());

    /**
     * Captures scaleX from two separate views as the start and end values, then returns
     * TextScale's animator; a null result means no animation was created.
     */
    private ValueAnimator animate(float from, float to) {
        TextScale transition = new TextScale();
        start.setScaleX(from);
        end.setScaleX(to);
        TransitionValues before = new TransitionValues(start), after = new TransitionValues(end);
        transition.captureStartValues(before);
        transition.captureEndValues(after);
        return (ValueAnimator) transition.createAnimator(null, before, after);
    }

    @Test
    public void animatesTextScaleOnBothAxes() {
        ValueAnimator animator = animate(1f, 2f);
        // The animator is moved to half its duration: from 1 to 2 the end view should be at 1.5.
        // This holds on Y as well, though only scaleX was set.
        animator.setCurrentPlayTime(animator.getDuration() / 2);
        assertEquals(1.5f, end.getScaleX(), 0.01f);
        assertEquals(1.5f, end.getScaleY(), 0.01f);
    }

    @Test
    public void noAnimatorForEqualScales() {
        // Both captured scales are 1.5, so there is nothing to animate.
        assertNull(animate(1.5f, 1.5f));
    }
}
