package com.ixlefen.meeting.utils.looppager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that can turn its pages by itself: after the last page it starts again at the first.
 */
public class LoopViewPager extends ViewPager {
    private int interval;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 0) {
                // The modulo wraps the last page to the first: with 5 pages, page 4 turns to 0.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            // This reposts even with no adapter or no pages, so turning begins once pages appear.
            postDelayed(this, interval);
        }
    };

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns to the next page every intervalMs milliseconds until the pager leaves the window. */
    public void startAutoScroll(int intervalMs) {
        interval = intervalMs;
        // Removing first leaves a single pending turn when started again.
        removeCallbacks(turnPage);
        postDelayed(turnPage, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the runnable would keep reposting itself after the pager leaves the
        // window.
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
