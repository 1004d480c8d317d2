/*
 * Base for screens hosted by MainActivity: holds the activity, shared paging state and a one-shot
 * pending action, and declares display, onPause and onResume for subclasses. refresh redraws by
 * calling display(false). setupPaging must run after the subclass has set its layout and before
 * applyPaging, because applyPaging uses the pager that setupPaging looks up.
 */
package app.screens;

import android.view.View;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.PagingControl;

import app.api.ResourceIds2;

import org.json.JSONObject;

public abstract class BaseScreen {

    protected int pageIndex;
    protected int pageCount;
    protected PagingControl pager;
    protected MainActivity activity;
    private Runnable pendingAction;

    public BaseScreen(MainActivity activity) {
        this.activity = activity;
    }

    public void refresh() {
        boolean fade = false;
        display(fade);
    }

    /**
     * Copies PageIndex and PageCount into both the fields and the pager; a missing key gives 0.
     */
    public void applyPaging(JSONObject response) {
        pageIndex = response.optInt("PageIndex");
        pageCount = response.optInt("PageCount");
        pager.setPageInfo(pageIndex, pageCount);
    }

    protected Runnable getPendingAction() {
        return pendingAction;
    }

    public boolean allowsBack() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    /**
     * The action is read into a local and cleared after it runs, so it runs at most once. An
     * action set while it is running is also cleared.
     */
    public void runPendingAction() {
        Runnable pa = pendingAction;
        if (pa != null) pa.run();
        pendingAction = null;
    }

    public void setPendingAction(Runnable action) {
        this.pendingAction = action;
    }

    protected void setupPaging() {
        pager = (PagingControl) activity.findViewById(ResourceIds2.pagingControl);
        // Next stops at the last page: with 3 pages and index 2, nothing happens. Otherwise the
        // pager, then the field, then onPageChanged are updated in that order.
        pager.setNextPageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pageIndex = pager.getPageIndex();
                if (pageIndex < pager.getPageCount() - 1) {
                    pageIndex++;
                    pager.setPageIndex(pageIndex);
                    BaseScreen.this.pageIndex = pageIndex;
                    onPageChanged();
                }
            }
        });
        pager.setPrevPageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pageIndex = pager.getPageIndex();
                if (pageIndex > 0) {
                    pageIndex--;
                    pager.setPageIndex(pageIndex);
                    BaseScreen.this.pageIndex = pageIndex;
                    onPageChanged();
                }
            }
        });
    }

    /**
     * Hook for subclasses to load the newly selected page; it does nothing by default.
     */
    protected void onPageChanged() {

    }

    public abstract void display(boolean refresh);

    public abstract void onPause();

    public abstract void onResume();
}
