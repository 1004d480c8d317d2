/*
 * TextBinder that colors a text view from a color list; the constructor fills the list with one
 * color.
 */
package app.screens;

import android.widget.TextView;

/** Применение цвета*/
class TextColorApplier implements TextBinder {

    private int[] colorList;

    public TextColorApplier(int color) {
        colorList = new int[1];
        colorList[0] = color;
    }

    @Override
    public void bindText(TextView text_, int number) {
        // Indices past the end use the last color, so with one color every number gets it.
        text_.setTextColor(colorList[number >= colorList.length ? colorList.length - 1 : number]);
    }

}
