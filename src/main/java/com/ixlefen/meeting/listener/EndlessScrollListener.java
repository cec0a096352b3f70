/*
 * Turns vertical scrolling into alternating onScrollDown and onScrollUp calls. canTrigger records
 * which call comes next, and scrollDistance sums movement only in that direction. A sum beyond 20
 * fires the call, flips the state and resets the sum. Reaching the first item forces onScrollUp.
 */
package com.ixlefen.meeting.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
    private int scrollDistance = 0;
    private boolean canTrigger = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        // Throws ClassCastException unless the RecyclerView uses a LinearLayoutManager.
        LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
        int firstPos = lm.findFirstVisibleItemPosition();

        if (firstPos == 0) {
            if (!canTrigger) {
                onScrollUp();
                canTrigger = true;
                scrollDistance = 0;
            }
        } else {
            // The test uses the sum from earlier calls. With dy 15 then 10 the sum reaches 25, and
            // only the next call fires onScrollDown.
            if (scrollDistance > 20 && canTrigger) {
                onScrollDown();
                canTrigger = false;
                scrollDistance = 0;
            } else if (scrollDistance < -20 && !canTrigger) {
                onScrollUp();
                canTrigger = true;
                scrollDistance = 0;
            }
        }

        // Opposite-direction dy is ignored, not subtracted, so the sum only grows until a reset.
        if (canTrigger && dy > 0 || !canTrigger && dy < 0)
            scrollDistance += dy;
    }

    public abstract void onScrollDown();
    public abstract void onScrollUp();
}
