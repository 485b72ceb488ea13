// Stand-in for HorizontalProgressView (com.white.progressview): a horizontal progress bar over the
// platform's ProgressBar that can also run to a value over a given time.
package com.white.progressview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalProgressView extends ProgressBar {
    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }

    /** Moves the bar from its current value to progress over duration milliseconds. */
    public void setProgressInTime(int progress, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
        animator.setDuration(Math.max(0, duration));
        animator.start();
    }
}
