/*
 * Binds "small_text" items exactly as LargeTextBinder does, except for its own layout id and the
 * Roboto Medium typeface; centering and expansion behave as in the base class.
 */
package cards;

import android.graphics.Typeface;

import com.online.strategium.MainActivity;

import app.links.LinkListener;

import app.api.LayoutIds;

public class SmallTextBinder extends LargeTextBinder {

    public SmallTextBinder(final LinkListener host) {
        super(host);
    }

    @Override
    public String getType() {
        return "small_text";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.layoutSmallText;
    }

    @Override
    protected Typeface getTypeface(MainActivity activity) {
        return activity.getRobotoMediumTypeface();
    }

}
