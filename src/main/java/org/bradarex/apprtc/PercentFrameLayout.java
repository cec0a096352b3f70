/*
 * The frame measures itself to the full size its parent offers. Each visible child is allowed at
 * most a rectangle given as percentages of that size, and onLayout centres the child in that
 * rectangle. setPosition moves or resizes the rectangle and asks for a new layout pass.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that lays its children out in a rectangle given in percent of its own size, e.g.
 * setPosition(70, 2, 28, 28) puts them in the top-right corner, 28% wide and high.
 */
public class PercentFrameLayout extends FrameLayout
{
  /**
   * These defaults (0, 0, 100, 100) make the rectangle the whole frame.
   */
  private int xPercent = 0;
  private int yPercent = 0;
  private int widthPercent = 100;
  private int heightPercent = 100;

  public PercentFrameLayout(Context context)
  {
    super(context);
  }

  public PercentFrameLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public void setPosition(int xPercent, int yPercent, int widthPercent, int heightPercent)
  {
    this.xPercent = xPercent;
    this.yPercent = yPercent;
    this.widthPercent = widthPercent;
    this.heightPercent = heightPercent;
    requestLayout();
  }

  public boolean shouldDelayChildPressedState()
  {
    return false;
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // getDefaultSize returns the parent's size for EXACTLY and AT_MOST specs, and
    // Integer.MAX_VALUE only for UNSPECIFIED.
    int width = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
    int height = getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);
    setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    // AT_MOST lets a child be smaller than the rectangle. Integer division truncates, so 1080 at
    // 28% gives 302, not 302.4.
    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width * this.widthPercent / 100, MeasureSpec.AT_MOST);
    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height * this.heightPercent / 100, MeasureSpec.AT_MOST);
    for (int i = 0; i < getChildCount(); i++)
    {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
      }
    }
  }

  /** Each child is centred in the rectangle. */
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    int width = right - left;
    int height = bottom - top;
    int subWidth = width * this.widthPercent / 100;
    int subHeight = height * this.heightPercent / 100;
    // The rectangle's offset uses the frame's own size. For example, xPercent 70 of 1000 starts
    // the rectangle at 700.
    int subLeft = width * this.xPercent / 100;
    int subTop = height * this.yPercent / 100;
    for (int i = 0; i < getChildCount(); i++)
    {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE)
      {
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // Take a 1000x2000 frame at (70, 2, 28, 28): the rectangle is 280x560 from (700, 40). A
        // 280x158 child then gets top 40+(560-158)/2=241. A child larger than the rectangle gets a
        // negative offset and spills out equally on both sides.
        int childLeft = subLeft + (subWidth - childWidth) / 2;
        int childTop = subTop + (subHeight - childHeight) / 2;
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
      }
    }
  }
}
