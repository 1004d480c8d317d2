/*
 * Single-method callback that takes a TextView and an int resource id.
 */
package app.screens;

import android.widget.TextView;

public interface TextBinder {
    void bindText(TextView label, int resId);
}
