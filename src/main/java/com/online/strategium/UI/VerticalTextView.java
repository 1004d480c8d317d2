/*
 * Draws its text along a straight path through the middle of the view in one of four directions,
 * read from a styled attribute that defaults to 0. onMeasure measures the transformed text into
 * textBounds. For directions 0 and 1 it swaps the axes, so the text's height sets the width and
 * its length sets the height. onDraw builds the path from those same bounds, so a measure pass
 * must come before drawing. setDirection requests both layout and redraw because the direction
 * changes which axis is measured.
 */
package com.online.strategium.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import app.api.ThemeResourceIds;

public class VerticalTextView extends TextView {

    private int direction;

    /**
     * Filled by onMeasure and read by onDraw; it holds the bounds of the whole text as if laid out
     * horizontally.
     */
    Rect textBounds = new Rect();

    public VerticalTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray gravity = context.obtainStyledAttributes(attributeSet, ThemeResourceIds.verticalTextViewAttrs);
        direction = gravity.getInt(ThemeResourceIds.verticalTextViewDirection, 0);

        // The TypedArray is recycled once the direction has been read.
        gravity.recycle();
        requestLayout();
        invalidate();
    }

    /**
     * Exact specs are used as given; otherwise the text bounds plus horizontal padding, capped by
     * an AT_MOST size. Example: text 120 wide with padding 4+4 under AT_MOST 100 gives 100.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int result;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            result = widthSize;
        } else {
            result = textBounds.width() + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, widthSize);
            }
        }
        return result;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            result = textBounds.height() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }

    /**
     * Applies the transformation method so the measured and drawn text matches what TextView would
     * show.
     */
    private String getTextAfterTrasform(){
        String displayedText = getText().toString();
        if (getTransformationMethod() == null) {
            return displayedText;
        }
        return getTransformationMethod().getTransformation(displayedText, this).toString();
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.save();
        Path path = new Path();
        int height = 0, width = 0, endHeight = 0, endWidth = 0;
        // Direction 0 runs downward at x = (W - h) / 2, where h is the text height. Example: a
        // 40x200 view with text 120 wide and 20 high draws from (10, 40) to (10, 160). The
        // baseline lies on the path, so the glyphs extend toward the centre.
        if (direction == 0) {// top down
            width  = (getWidth() - textBounds.height()) >> 1;
            height = (getHeight() - textBounds.width()) >> 1;
            endWidth = (getWidth() - textBounds.height()) >> 1;
            endHeight = (getHeight() + textBounds.width()) >> 1;
            path.moveTo(width, height);
            path.lineTo(endWidth, endHeight);
        } else if (direction == 1) {
            width  = (getWidth() + textBounds.height()) >> 1;
            height = (getHeight() + textBounds.width()) >> 1;
            endWidth = (getWidth() + textBounds.height()) >> 1;
            endHeight = (getHeight() - textBounds.width()) >> 1;
            path.moveTo(width, height);
            path.lineTo(endWidth, endHeight);
        }
        else if (direction == 2) {
            width  = (getWidth() - textBounds.width()) >> 1;
            height = (getHeight() + textBounds.height()) >> 1;
            endWidth = (getWidth() + textBounds.width()) >> 1;
            endHeight = (getHeight() + textBounds.height()) >> 1;
            path.moveTo(width, height);
            path.lineTo(endWidth, endHeight);
        }
        else if (direction == 3) {
            width  = (getWidth() + textBounds.width()) >> 1;
            height = (getHeight() - textBounds.height()) >> 1;
            endWidth = (getWidth() - textBounds.width()) >> 1;
            endHeight = (getHeight() - textBounds.height()) >> 1;
            path.moveTo(width, height);
            path.lineTo(endWidth, endHeight);
        }

        getPaint().setColor(this.getCurrentTextColor());

        String displayString = getTextAfterTrasform();
        canvas.drawTextOnPath(displayString, path, 0, 0, getPaint());

        canvas.restore();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String displayedText = getTextAfterTrasform();
        getPaint().getTextBounds(displayedText, 0, displayedText.length(), textBounds);
        if (direction == 0 || direction == 1) {
            // The arguments are swapped on purpose: the width spec caps the text's height and the
            // height spec caps its length.
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        } else if (direction == 2 || direction == 3){
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
        requestLayout();
        invalidate();
    }

}
