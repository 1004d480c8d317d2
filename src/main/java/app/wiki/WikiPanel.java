package app.wiki;

/*
 * Page format of the unpacked wiki (files/Wiki, unzipped there from wiki.zip by WikiScreen):
 *
 *   <page>.json  one file per page. A page's name is its path below the wiki folder without
 *                ".json": "content" is content.json, "bank/subscriptions" is bank/subscriptions.json.
 *                The file holds a JSON array of cards, drawn top to bottom; each card is an object:
 *     "type"        big_image | image_text | large_text | medium_text | small_text (picks the binder
 *                   in cards/; a card of another type is skipped)
 *     "content"     text cards: HTML markup (app.text.TextMarkup); its <a href> links work as below
 *     "center"      text cards: true centres the text
 *     "expandable"  text cards: true starts the text collapsed, with a "Show more" toggle
 *     "image"       big_image, image_text: an image file's path below the wiki folder, e.g.
 *                   "images/banner.png"
 *     "href"        optional: a tap on the card's text or image follows this link
 *
 *   Links: "wiki://<page>" or a bare page name ("bank/map_packs") opens that page in this panel and
 *   records the page it leaves, so Back steps back through them; any other link (screen://...,
 *   http(s)://...) goes to LinkHandler.
 *
 * Example page: [{"type": "medium_text", "content": "<b>Units</b>", "center": true},
 *                {"type": "small_text", "content": "Back to the contents", "href": "content"}]
 */

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.online.strategium.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.api.BitmapUtils;
import app.links.LinkListener;
import app.screens.LinkHandler;
import cards.BigImageBinder;
import cards.ImageTextBinder;
import cards.ItemBinder;
import cards.LargeTextBinder;
import cards.MediumTextBinder;
import cards.SmallTextBinder;
import pages.PageController;

/**
 * Draws the pages of the unpacked wiki into a container with the card binders, follows links
 * between pages and keeps the history that Back walks through.
 */
public class WikiPanel extends PageController implements LinkListener {
    private static final String WIKI_SCHEME = "wiki://";
    private static final String PAGE_SUFFIX = ".json";
    /** The page shown when none is named: the contents. */
    private static final String START_PAGE = "content";

    private final LayoutInflater inflater;
    private final String wikiDir;
    private final MainActivity activity;
    private final LinkHandler linkHandler;
    private final Map<String, ItemBinder> binders = new HashMap<String, ItemBinder>();
    private final ScrollView scrollView;
    private final LinearLayout cardList;
    /** Pages left through a link, the most recent last. */
    private final ArrayList<String> history = new ArrayList<String>();
    private String currentPage;

    /**
     * Replaces whatever the container holds with a scrolling card list.
     */
    public WikiPanel(LayoutInflater inflater, LinearLayout container, String wikiDir, MainActivity activity) {
        this.inflater = inflater;
        this.wikiDir = wikiDir;
        this.activity = activity;
        this.linkHandler = new LinkHandler(activity);
        addBinder(new BigImageBinder(this));
        addBinder(new ImageTextBinder(this));
        addBinder(new LargeTextBinder(this));
        addBinder(new MediumTextBinder(this));
        addBinder(new SmallTextBinder(this));

        cardList = new LinearLayout(activity);
        cardList.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(activity);
        scrollView.addView(cardList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.removeAllViews();
        container.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addBinder(ItemBinder binder) {
        binders.put(binder.getType(), binder);
    }

    /**
     * Shows a page ("content", "bank/subscriptions"; a "wiki://" prefix is dropped, null or empty
     * means the contents). With addToHistory the page shown until now is recorded for goBack,
     * unless it is the same page. A page whose file is missing or not a JSON array shows no cards.
     */
    public void loadPage(String page, boolean addToHistory) {
        if (page != null && page.startsWith(WIKI_SCHEME)) {
            page = page.substring(WIKI_SCHEME.length());
        }
        if (page == null || page.length() == 0) {
            page = START_PAGE;
        }
        if (addToHistory && currentPage != null && !currentPage.equals(page)) {
            history.add(currentPage);
        }
        currentPage = page;

        contentPath = wikiDir;
        cardList.removeAllViews();
        JSONArray cards = readPage(page);
        if (cards != null) {
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.optJSONObject(i);
                if (card == null) continue;
                ItemBinder binder = binders.get(card.optString("type"));
                if (binder == null) {
                    Log.w("Strategium", "Wiki page " + page + ": unknown card type " + card.optString("type"));
                    continue;
                }
                View view = inflater.inflate(binder.getLayoutId(), cardList, false);
                binder.bind(card, view, this);
                cardList.addView(view);
            }
        }
        scrollView.scrollTo(0, 0);
    }

    private JSONArray readPage(String page) {
        File file = new File(wikiDir, page + PAGE_SUFFIX);
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            return new JSONArray(new String(BitmapUtils.readStream(input, 0), "UTF-8"));
        } catch (IOException e) {
            Log.w("Strategium", "Wiki page " + page + " not readable: " + e);
        } catch (JSONException e) {
            Log.w("Strategium", "Wiki page " + page + " is not a card list: " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public boolean canGoBack() {
        return !history.isEmpty();
    }

    /**
     * Shows the page left most recently, without recording the one left now.
     */
    public void goBack() {
        if (history.isEmpty()) return;
        loadPage(history.remove(history.size() - 1), false);
    }

    @Override
    public MainActivity getActivity() {
        return activity;
    }

    @Override
    public Resources getResources() {
        return activity.getResources();
    }

    /**
     * A card's href: "wiki://page" and bare page names open in this panel, anything else
     * (screen://, http(s)://) goes to LinkHandler.
     */
    @Override
    public void openLink(String href, boolean addToHistory) {
        if (href == null || href.length() == 0) return;
        if (href.startsWith(WIKI_SCHEME) || href.indexOf("://") < 0) {
            loadPage(href, addToHistory);
        } else {
            linkHandler.onLinkClicked(href);
        }
    }

    /**
     * A link inside a card's text: followed like a card's href, recorded in the history.
     */
    @Override
    public void onLinkClicked(String link) {
        openLink(link, true);
    }
}
