/*
 * Pads the last line of the text with repeated separator-plus-character pairs so that it reaches
 * the right edge of the view. At each layout pass, getRequiredDotsNumber measures the unused width
 * after the last line and divides it by the width of one pair. onLayout then appends that many
 * pairs to the current text before the superclass lays out.
 */
package com.online.strategium.UI;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckInfoTextView extends TextView { // helper to attach dots to last line

    private char specialCharacter = '.';
    private String dotSeparator = " ";

    public CheckInfoTextView(Context context) {
        super(context);
    }

    public CheckInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the width of the glyphs' bounding box from getTextBounds, which can differ from the
     * advance width the layout uses.
     */
    private int measureTextWidth(String s)
    {
        Rect textRect = new Rect();
        TextPaint textPaint = getPaint();
        textPaint.getTextBounds(s, 0, s.length(), textRect);
        return textRect.width();
    }

    private int getRequiredDotsNumber(){
        if (getLayout() == null)
            return 0;
        int widthOfEmptyText = getWidth();
        int widthOfUsedText = (int) getLayout().getLineWidth(getLineCount()-1);
        int widthOfUnusedText = widthOfEmptyText - widthOfUsedText;

        int widthOfOneDot = getWidthOfOneDot();
        int widthOfTwoDotsAndSpace = getWidthOfTwoDotsWithSpace();
        int spaceBetweenDots = widthOfTwoDotsAndSpace - widthOfOneDot*2;

        return widthOfUnusedText /(spaceBetweenDots + widthOfOneDot);
    }

    private int getWidthOfOneDot(){
        String dot = ".";
        return measureTextWidth(dot);
    }

    private int getWidthOfTwoDotsWithSpace(){
        String dot = ".";
        return measureTextWidth(dot + dotSeparator + dot);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int requiredDotsN = getRequiredDotsNumber();
        String dotsString = "";
        // Each pair is the separator followed by the special character, so the string starts with
        // a separator.
        for (int i = 0; i < requiredDotsN; i++){
            dotsString += dotSeparator;
            dotsString += specialCharacter;
        }
        CharSequence oldText = getText();
        setText(oldText + dotsString);
        super.onLayout(changed, left, top, right, bottom);
    }


    public void setDotSeparator(String dotSeparator) {
        this.dotSeparator = dotSeparator;
    }

    public void setSpecialCharacter(char specialCharacter) {
        this.specialCharacter = specialCharacter;
    }
}
