package com.ixlefen.meeting.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * A spinner that reports a selection again when the user picks the item already selected, so a
 * filter can be re-applied by choosing it once more.
 */
public class SelectAgainSpinner extends AppCompatSpinner {

    public SelectAgainSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Compared before the call, since super moves the selected position.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        // Spinner does not notify when the position is unchanged, so the listener is called
        // directly; for a new position super notifies as usual.
        if (same && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
