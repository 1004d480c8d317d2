package app.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.api.BitmapUtils;
import app.api.ResourceIds2;

import server.Downloads;

/**
 * The stand-in server's wiki pages, zipped and unpacked into the app's files dir as WikiScreen
 * does, shown in a WikiPanel: a card's href and a link in a card's text open pages in the panel,
 * and Back steps back through them.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiPanelTest {

    @Test
    public void linksOpenPagesInThePanelAndBackReturns() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        String wikiDir = activity.getFilesDir() + "/Wiki";
        new File(wikiDir).mkdirs();
        Files.write(new File(wikiDir, "wiki.zip").toPath(), Downloads.zip(Downloads.wikiFiles()));
        assertTrue(BitmapUtils.unzip(wikiDir, wikiDir + "/wiki.zip"));

        LinearLayout container = new LinearLayout(activity);
        WikiPanel panel = new WikiPanel(activity.getLayoutInflater(), container, wikiDir, activity);
        panel.loadPage("content", true);
        assertEquals("content", panel.getCurrentPage());
        assertFalse(panel.canGoBack());
        ViewGroup cards = (ViewGroup) ((ScrollView) container.getChildAt(0)).getChildAt(0);
        assertEquals(6, cards.getChildCount());
        ImageView banner = (ImageView) cards.getChildAt(0).findViewById(ResourceIds2.image);
        assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());

        // A card with an href: the whole text opens the page.
        textOfCard(cards, "Subscriptions").performClick();
        assertEquals("bank/subscriptions", panel.getCurrentPage());
        assertTrue(panel.canGoBack());

        // A wiki:// link inside a card's text.
        TextView seeAlso = textOfCard(cards, "See also: map packs.");
        Spanned text = (Spanned) seeAlso.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(seeAlso);
        assertEquals("bank/map_packs", panel.getCurrentPage());
        assertEquals(3, cards.getChildCount());

        panel.goBack();
        assertEquals("bank/subscriptions", panel.getCurrentPage());
        assertTrue(panel.canGoBack());
        panel.goBack();
        assertEquals("content", panel.getCurrentPage());
        assertFalse(panel.canGoBack());
        assertEquals(6, cards.getChildCount());
    }

    private static TextView textOfCard(ViewGroup cards, String text) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView view = (TextView) cards.getChildAt(i).findViewById(ResourceIds2.content);
            if (view != null && view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no card reads \"" + text + "\"");
    }
}
