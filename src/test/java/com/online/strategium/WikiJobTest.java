package com.online.strategium;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import app.api.ResourceIds2;
import app.api.ViewIds;
import app.screens.BankScreen;
import app.screens.WikiScreen;

public class WikiJobTest extends AppTestBase {
    @Test
    public void wikiFromTheMainMenuAndTheBank() {
        logIn("wiki1");
        click(ResourceIds2.resourceIdR);
        idleUntil("the contents page", () -> cardReading("Subscriptions") != null);
        ImageView banner = cardList().getChildAt(0).findViewById(ResourceIds2.image);
        // The cast fails unless the banner's drawable is a BitmapDrawable, so this also checks
        // that a bitmap was set.
        assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
        cardReading("Subscriptions").performClick();
        idle();
        // A wiki:// link inside a card's text opens its page too.
        TextView seeAlso = cardReading("See also: map packs.");
        Spanned text = (Spanned) seeAlso.getText();
        // Calls the first clickable span directly, as a tap on the link would; it throws if the
        // text carries no span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(seeAlso);
        idle();
        assertTrue(cardReading("Map packs") != null);
        activity.onBackPressed();
        idle();
        assertTrue(cardReading("See also: map packs.") != null);
        click(ViewIds.wikiCopyLink);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only requires the quoted link to appear somewhere in the copied text, not the whole clip
        // to equal it.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("\"wiki://bank/subscriptions\""));
        activity.onBackPressed();
        idle();
        assertTrue(cardReading("Subscriptions") != null);

        // Back on the first page closes the wiki; the bank's info button opens its page.
        activity.onBackPressed();
        idle();
        click(ResourceIds2.resourceLowerP);
        idleUntil("the bank", () -> activity.getCurrentScreen() instanceof BankScreen);
        click(ResourceIds2.mapPacksInfoButton);
        // Requiring Subscriptions to be absent shows the map packs page opened on its own, not the
        // contents.
        idleUntil("the map packs page", () -> cardReading("Map packs") != null && cardReading("Subscriptions") == null);
        // The drawer's wiki button opens the contents.
        click(ResourceIds2.wikiButton);
        idleUntil("the contents again", () -> cardReading("Subscriptions") != null);
    }

    /**
     * Returns null unless the wiki screen shows a filled container; the cards sit in the
     * container's first child's first child, so every lookup depends on that nesting.
     */
    private ViewGroup cardList() {
        View container = activity.findViewById(ViewIds.wikiContainer);
        if (!(activity.getCurrentScreen() instanceof WikiScreen) || !(container instanceof ViewGroup)
                || ((ViewGroup) container).getChildCount() == 0) {
            return null;
        }
        return (ViewGroup) ((ViewGroup) ((ViewGroup) container).getChildAt(0)).getChildAt(0);
    }

    private TextView cardReading(String text) {
        ViewGroup cards = cardList();
        // The null check makes a missing list give null instead of throwing, so idleUntil can keep
        // polling.
        for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
            View view = cards.getChildAt(i).findViewById(ResourceIds2.content);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        return null;
    }
}
