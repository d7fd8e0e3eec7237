// Stand-in for a typeface text view library that can't be had here: a plain TextView that layouts
// can hold.
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
