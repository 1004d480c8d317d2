package app.text;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import app.links.LinkListener;

/**
 * Turns the HTML markup the server sends (digest, arena and tournament texts, chat and in-game
 * messages, wiki cards) into text for a TextView. Every link in it calls the given listener with
 * its href instead of opening it directly; the caller sets LinkMovementMethod so taps reach the
 * links.
 */
public class TextMarkup {

    /**
     * A null markup gives empty text.
     */
    public static CharSequence format(String html, final LinkListener listener) {
        if (html == null)
            return "";

        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan link : links) {
            final String href = link.getURL();
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            int flags = text.getSpanFlags(link);
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClicked(href);
                }
            }, start, end, flags != 0 ? flags : Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
