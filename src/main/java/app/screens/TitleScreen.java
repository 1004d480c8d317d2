/*
 * Specialises GameSearchScreen into a fixed, unfiltered search. Every filter getter returns a
 * constant: empty text, sort and type index 0, filter and first id -1, include checked, and
 * neither offline mode nor online-only. The title panel gets a fixed title, the loading indicator
 * is hidden, and a search is requested only on a fresh display, not when the screen is restored
 * from storage.
 */
package app.screens;

import android.view.View;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenTitlePanel;

import app.api.GameResourceIds;
import app.api.ViewIds;

public class TitleScreen extends GameSearchScreen {

    public TitleScreen(MainActivity activity) {
        super(activity);
    }

    private void setTitle() {
        final ScreenTitlePanel root = (ScreenTitlePanel) activity
                .findViewById(ViewIds.titlePanel);
        root.setTitleResource(GameResourceIds.titleText);
    }

    @Override
    public void display(boolean loadedFromStorage) {
        super.display(loadedFromStorage);

        setLoadingVisibility(View.GONE);
        setTitle();

        if (!loadedFromStorage)
            requestSearch();
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    @Override
    public boolean isBusy() {
        // isBusy closes this screen itself and then reports true, rather than only reporting
        // state.
        activity.popScreens(1);

        return true;
    }

    @Override
    boolean isOfflineMode() {
        return false;
    }

    @Override
    boolean isOnlineOnly() {
        return false;
    }

    @Override
    String getSearchText() {
        return "";
    }

    @Override
    int getSortIndex() {
        return 0;
    }

    @Override
    int getSelectedFilterId() {
        return -1;
    }

    @Override
    boolean isIncludeChecked() {
        return true;
    }

    @Override
    int getTypeIndex() {
        return 0;
    }

    @Override
    int getFirstId() {
        return -1;
    }

    @Override
    void updateLoadingView() {
    }
}
