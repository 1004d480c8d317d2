/*
 * Binds "large_text" items and is the base for the other text binders. The "content" string is
 * formatted by TextMarkup with the host listener and given a typeface from getTypeface. Optional
 * JSON flags then add centering, a tap-to-open "href" and a collapse toggle. Subclasses override
 * getType, getLayoutId, getTypeface and centerText, while bind keeps the same order of steps.
 */
package cards;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import org.json.JSONObject;

import app.links.LinkListener;
import pages.PageController;

import app.api.LayoutIds;
import app.api.ResourceIds2;

import app.text.TextMarkup;

public class LargeTextBinder implements ItemBinder {

    /**
     * Set once in the constructor and passed to TextMarkup.format on every bind.
     */
    private LinkListener host;

    public LargeTextBinder(final LinkListener host_) {
        host = host_;
    }

    @Override
    public String getType() {
        return "large_text";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.layoutLargeText;
    }

    @Override
    public void bind(JSONObject json, View layout, final PageController callbacks) {
        String text = json.optString("content");
        TextView textView = (TextView) layout.findViewById(ResourceIds2.content);
        textView.setText(TextMarkup.format(text, host));
        // Needed so that clickable spans in the formatted text react to taps; without it, links
        // would be drawn but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTypeface(getTypeface(callbacks.getActivity()));

        // optBoolean is false when "center" is missing, so text is centered only on request.
        if (json.optBoolean("center")) {
            centerText(layout, textView);
        }

        final String href = json.optString("href");
        if (href != null && href.length() > 0) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.openLink(href, true);
                }
            });
        }
        // Runs last on every bind; it changes nothing unless "expandable" is true.
        bindExpandable(json, layout);
    }

    /**
     * The base version changes only the text view's gravity. MediumTextBinder extends it to also
     * move the text container.
     */
    protected void centerText(View layout, TextView textView) {
        textView.setGravity(1);
    }

    protected Typeface getTypeface(MainActivity activity) {
        return activity.getHaginCapsTypeface();
    }

    /**
     * Starts the content at a fixed 60dp height and shows an underlined show-more control whose
     * taps alternate between full height and 60dp.
     */
    public void bindExpandable(JSONObject json, final View layout) {
        if (json.optBoolean("expandable")) {
            final TextView showMoreButton = (TextView) layout.findViewById(ResourceIds2.showMore);
            // Looked up by the same id as the text view in bind, so this is the view that holds
            // the formatted text.
            final View content = layout.findViewById(ResourceIds2.content);
            setCollapsedHeight(content, true);
            showMoreButton.setVisibility(View.VISIBLE);
            SpannableString text = new SpannableString(showMoreButton.getText());
            text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            showMoreButton.setText(text);
            showMoreButton.setOnClickListener(new View.OnClickListener() {
                // Each listener keeps its own target and flag, so several expandable cards toggle
                // independently.
                private View target = content;
                // Holds the state the next tap applies, not the current one. The view starts
                // collapsed while this is false, so tap 1 calls setCollapsedHeight(false) to
                // expand and sets the flag to true; tap 2 collapses to 60dp again.
                private boolean collapsed = false;

                public void onClick(View view) {
                    setCollapsedHeight(target, collapsed);
                    collapsed = !collapsed;
                    return;
                }
            });
        }
    }

    /**
     * Precondition: the view's layout params must be RelativeLayout.LayoutParams, or the cast
     * throws ClassCastException.
     */
    private void setCollapsedHeight(View textView, boolean collapsed) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        // 60dp becomes pixels by display density; at density 2.0 that is 120 px, and the int cast
        // drops any fraction. Expanded uses WRAP_CONTENT.
        layoutParams.height = collapsed ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, textView.getContext().getResources().getDisplayMetrics()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(layoutParams);
    }
}
