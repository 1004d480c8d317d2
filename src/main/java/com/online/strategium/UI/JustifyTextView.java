/*
 * Draws its own text line by line instead of letting TextView draw it, so wrapped lines fill the
 * full measured width. onDraw walks the lines of the current Layout and keeps the running baseline
 * in a field that drawJustifiedLine reads. Lines are stretched unless they are the last line or
 * end in a newline, which are drawn as they are. The text must be a plain String, since onDraw
 * casts getText().
 */
package com.online.strategium.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {
    private int layoutWidth;

    private int baselineY;
    private void drawJustifiedLine(Canvas canvas, int lineStart, String lineText, float textWidth){
        float addedSpace = 0;
        float posX = 0;
        if (hasIndent(lineStart, lineText)) {
            String indentStr = "  ";
            canvas.drawText(indentStr, posX, baselineY, getPaint());
            posX += Layout.getDesiredWidth(indentStr, getPaint());
            lineText = lineText.substring(2);
        }

        // extra space added after each character to fill the line
        addedSpace = (layoutWidth - textWidth) / (lineText.length() - 1);

        for (int i = 0; i < lineText.length(); i++){
            String symbol = String.valueOf(lineText.charAt(i));
            float symbolWidth = Layout.getDesiredWidth(symbol, getPaint());
            canvas.drawText(symbol, posX, baselineY, getPaint());
            posX += symbolWidth + addedSpace;
        }
    }

    /**
     * Only lines longer than three characters that start with two spaces count as indented.
     */
    private boolean hasIndent(int lineStart, String lineText){
        return (lineText.length() > 3 && lineText.charAt(0) == ' ' && lineText.charAt(1) == ' ');
    }

    /**
     * An empty string returns false, so empty lines are never stretched.
     */
    private boolean notEndsWithNewline(String text){
        if (text.length() == 0)
            return false;
        if (text.charAt(text.length()-1) == '\n')
            return false;
        return true;
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // get view wide paint
        TextPaint paint = getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.drawableState = getDrawableState();
        layoutWidth = getMeasuredWidth();

        String lineText;

        
        String text = (String) this.getText();
        baselineY = 0;

        // The first baseline is 1.5 times the text size and each later one is one line height
        // lower; neither comes from the layout's baselines or the padding.
        baselineY += getTextSize() * 1.5;

        Layout layout = getLayout();
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);

            lineText = text.substring(lineStart, lineEnd);

            float textWidth = Layout.getDesiredWidth(text, lineStart, lineEnd, getPaint());

            // The layoutWidth field is set earlier in this method, and drawJustifiedLine reads it.
            if (notEndsWithNewline(lineText) && i < layout.getLineCount()-1) {
                drawJustifiedLine(canvas, lineStart, lineText, textWidth);
            } else {
                // drawing each line with the given paint
                canvas.drawText(lineText, 0, baselineY, paint);
            }
            baselineY += getLineHeight();

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
