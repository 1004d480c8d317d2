/*
 * Shows an offline wiki stored under the app's files directory. On a fresh display it checks the
 * server's wiki version and downloads a new zip when the local copy is older or nothing has been
 * unpacked. The download goes into a temporary folder, which replaces the wiki folder on success,
 * and the zip is then unpacked in place. showWiki inflates the layout and creates a WikiPanel on
 * that folder at the start page. Back walks the panel's page history before it leaves the screen.
 */
package app.screens;

import android.view.View;
import android.widget.LinearLayout;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import java.io.File;

import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.AppState;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.MapDownloadTask;
import app.api.Sink;
import app.api.ViewIds;
import app.wiki.WikiPanel;

import org.json.JSONObject;

public class WikiScreen extends BaseScreen {
    private WikiPanel wikiPanel;
    private String startPage;

    public WikiScreen(MainActivity activity) {
        super(activity);
    }

    /**
     * Clears what an earlier download left in the temporary folder before the new zip is written
     * there.
     */
    private void downloadWiki(final Runnable onSuccess) {
        BitmapUtils.deleteFolder(getTempDir());
        new MapDownloadTask(activity, new Runnable() {
            @Override
            public void run() {
                // The old wiki folder is removed before the rename so that the temporary folder
                // can take its name.
                BitmapUtils.deleteFolder(getWikiDir());
                new File(getTempDir()).renameTo(new File(getWikiDir()));
                // isZipReady unpacks wiki.zip inside the new folder. If that fails, the zip is
                // deleted and wikiVersion is reset to 0 and saved, so a later check against any
                // server version above 0 downloads again, and whatever content exists is shown.
                if (isZipReady()) {
                    if (onSuccess != null) onSuccess.run();
                } else {
                    try {
                        new File(getZipPath()).delete();
                    } catch (Exception e) {
                        // ignore
                    }
                    AppState.wikiVersion = 0;
                    AppState.saveToActivity(activity);
                    showWiki();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // On download failure the partial temporary folder is removed and the wiki folder,
                // which this path leaves untouched, is shown as it is.
                BitmapUtils.deleteFolder(getTempDir());
                BitmapUtils.showToast(activity.getString(GameResourceIds.wikiDownloadError), activity);
                showWiki();
            }
        }, true).execute(AppState.wikiDownloadUrl, getTempDir(), "wiki.zip");
    }

    private String getZipPath() {
        return getWikiDir() + "/wiki.zip";
    }

    private String getWikiDir() {
        return activity.getFilesDir() + "/Wiki";
    }

    private String getTempDir() {
        return activity.getFilesDir() + "/WikiTemp";
    }

    private void setupPanel() {
        ScreenRefreshBackPanel panel = (ScreenRefreshBackPanel) activity.findViewById(ViewIds.refreshBackPanel);
        panel.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WikiScreen.this.isBusy()) {
                    activity.popScreens(1);
                }
            }
        });

        panel.setRefreshListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWiki();
                    }
                });
    }

    private void showWiki() {
        activity.setContentView(LayoutIds.wiki);
        setupPanel();
        activity.findViewById(ViewIds.wikiContents).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wikiPanel.loadPage("content", true);
                    }
                });
        activity.findViewById(ViewIds.wikiCopyLink).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies an HTML anchor whose href uses the wiki: scheme with the current
                        // page name, so it can be pasted as a link to this page.
                        BitmapUtils.copyToClipboard("<a href=\"wiki://" + wikiPanel.getCurrentPage() + "\">\u0411\u042d\u0421</a>", activity);
                        BitmapUtils.showToast(activity.getString(GameResourceIds.wikiLinkCopied), activity);
                    }
                });

        LinearLayout webViewArea = (LinearLayout) activity
                .findViewById(ViewIds.wikiContainer);
        // A new WikiPanel is created on every call, including refresh, so a refresh reloads
        // startPage in a fresh panel.
        wikiPanel = new WikiPanel(activity.getLayoutInflater(), webViewArea, getWikiDir(), activity);
        wikiPanel.loadPage(startPage, true);
    }

    private boolean isZipReady() {
        return BitmapUtils.unzip(getWikiDir(), getZipPath());
    }

    /**
     * True when the wiki folder holds any entry besides wiki.zip; a folder that holds only
     * wiki.zip counts as not unpacked and forces a download.
     */
    private boolean hasExtractedFiles() {
        File dir = new File(getWikiDir());
        if (!dir.exists() || !dir.isDirectory()) return false;
        String[] files = dir.list();
        if (files == null) return false;
        for (String file : files)
            if (!file.equals("wiki.zip")) return true;
        return false;
    }

    @Override
    public void display(boolean loadedFromStorage) {
        // A restored screen skips the version check and rebuilds the view only if a panel was
        // already created in this instance.
        if (loadedFromStorage) {
            if (wikiPanel != null) {
                showWiki();
            }
            runPendingAction();
        } else {
            GameApi.getCurrentWikiVersion(
                    this,
                    new Sink() {
                        @Override
                        public void accept(Object item) {
                            handleResponse((JSONObject) item);
                        }

                        public void handleResponse(
                                JSONObject result) {
                            // A null reply falls back to whatever wiki content is stored locally.
                            if (result == null) {
                                showWiki();
                                runPendingAction();
                                return;
                            }
                            final int version = result.optInt("Version");
                            // Download again when the server has a newer version or nothing is unpacked yet
                            if (AppState.wikiVersion < version || !hasExtractedFiles()) {
                                // For example, local version 3 against server version 4 downloads,
                                // while 4 against 4 with unpacked files shows the wiki directly.
                                // The new version is saved only in the success callback, after
                                // showWiki.
                                downloadWiki(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWiki();
                                        AppState.wikiVersion = version;
                                        AppState.saveToActivity(activity);
                                    }
                                });
                            } else {
                                showWiki();
                            }
                            // Runs right after the download has started, without waiting for it to
                            // finish.
                            runPendingAction();
                        }
                    });
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean allowsBack() {
        return super.allowsBack();
    }

    @Override
    public boolean isBusy() {
        // Always consumes back: it moves back in the page history when possible and otherwise
        // closes the screen. The panel's back button goes through here as well.
        if (wikiPanel.canGoBack()) {
            wikiPanel.goBack();
        } else {
            activity.popScreens(1);
        }
        return true;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }
}
