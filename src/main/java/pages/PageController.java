package pages;

import android.content.res.Resources;

import com.online.strategium.MainActivity;

/**
 * What a card binder (cards.ItemBinder) needs from the page it is drawn on: the activity for
 * fonts, resources for drawables, and a way to follow a card's href. app.wiki.WikiPanel is the one
 * implementation.
 */
public abstract class PageController {
    /**
     * Folder that card image names are relative to: the unpacked wiki's root. Set by the panel
     * before it binds a page's cards.
     */
    public static String contentPath;

    public abstract MainActivity getActivity();

    public abstract Resources getResources();

    /**
     * Follows a card's href: a wiki page opens in the panel (recorded in the page history when
     * addToHistory is set), anything else goes to the app's link handler.
     */
    public abstract void openLink(String href, boolean addToHistory);
}
