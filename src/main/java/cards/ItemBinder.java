/*
 * Contract every card binder keeps: a type key, the id of the layout it fills, and a bind method
 * that fills that layout from a JSON item.
 */
package cards;

import android.view.View;

import org.json.JSONObject;

import pages.PageController;

public interface ItemBinder {
    String getType();
    int getLayoutId();
    void bind(JSONObject json, View layout, PageController callbacks);
}
