/*
 * When the parent allows at most some width, narrows that limit to the widest line of the existing
 * layout plus compound padding. A wrapped paragraph then leaves no empty strip on its right. On
 * the first measure there is no layout yet, so the spec passes through unchanged.
 */
package com.online.strategium.UI;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class WrapWidthTextView extends TextView { // shrinks AT_MOST width to the widest line

    public WrapWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST) {
            Layout layout = getLayout();
            if (layout != null) {
                int desiredWidth = (int) Math.ceil(maxLineWidth(layout))
                                    + getCompoundPaddingLeft() + getCompoundPaddingRight();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns 0 for a layout with no lines.
     */
    private float maxLineWidth(Layout layout) {
        float max = 0;
        for (int i = 0, count = layout.getLineCount(); i < count; i++) {
            if (layout.getLineWidth(i) > max) {
                max = layout.getLineWidth(i);
            }
        }
        return max;
    }

}
