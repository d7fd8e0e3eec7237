/*
 * A Transition that animates a TextView's scale. It stores scaleX under one key when capturing
 * both the start and the end values. createAnimator then builds a ValueAnimator that drives both
 * scaleX and scaleY from the start value to the end value. No animator is made when either side is
 * missing, either view is not a TextView, or the two values are equal.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

public class TextScale extends Transition {

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    // Records the horizontal scale of a TextView
    public final void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The same key is read back in createAnimator; views that are not TextViews store
            // nothing.
            transitionValues.values.put("android:textscale:scale", textView.getScaleX());
        }
    }

    @Override
    public Animator createAnimator(
            ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }
        if (!(startValues.view instanceof TextView) || !(endValues.view instanceof TextView)) {
            return null;
        }

        final TextView textView = (TextView) endValues.view;
        Map<String, Object> startVals = startValues.values;
        Map<String, Object> endVals = endValues.values;
        // A missing value defaults to 1f. Example: no start value and an end value of 0.5 animates
        // from 1 to 0.5.
        final float startSize = startVals.get("android:textscale:scale") != null
                ? (float) startVals.get("android:textscale:scale") : 1f;
        final float endSize = endVals.get("android:textscale:scale") != null
                ? (float) endVals.get("android:textscale:scale") : 1f;
        // Returning null tells the transition framework there is nothing to animate.
        if (startSize == endSize) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Both axes get the same value, so any starting scaleY different from scaleX jumps
                // to it on the first frame.
                final float newSize = (float) valueAnimator.getAnimatedValue();
                textView.setScaleX(newSize);
                textView.setScaleY(newSize);
            }
        });
        return animator;
    }
}
