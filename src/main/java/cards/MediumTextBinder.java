/*
 * Binds "medium_text" items with the LargeTextBinder binding and the Roboto Medium typeface. When
 * centering is requested, it also adds a CENTER_HORIZONTAL rule to the text container, so the
 * container moves, not only the text within it.
 */
package cards;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.links.LinkListener;

import app.api.LayoutIds;
import app.api.ResourceIds2;

public class MediumTextBinder extends LargeTextBinder {

    public MediumTextBinder(final LinkListener host) {
        super(host);
    }

    @Override
    public String getType() {
        return "medium_text";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.layoutMediumText;
    }

    @Override
    protected void centerText(View layout, TextView textView) {
        super.centerText(layout, textView);
        View textContainer = layout.findViewById(ResourceIds2.textContainer);
        // Precondition: the container's parent must be a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Setting the params back applies the changed rule to the view.
        textContainer.setLayoutParams(layoutParams);
    }

    @Override
    protected Typeface getTypeface(MainActivity activity) {
        return activity.getRobotoMediumTypeface();
    }

}
