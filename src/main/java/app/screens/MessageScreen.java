/*
 * Shows one formatted message on a search-style screen. refresh looks up the message TextView,
 * sets its typeface and then requests a search, and the search JSON's "ArenaMessage" text is
 * passed to setMessage, which renders it with clickable links. The remaining overrides return
 * fixed values, so this screen has no filters, sorting, loading view or item ids and counts as
 * offline.
 */
package app.screens;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.text.TextMarkup;

import com.online.strategium.MainActivity;

import org.json.JSONObject;

public class MessageScreen extends GameSearchScreen {
   private TextView messageView;

   public MessageScreen(MainActivity activ) {
      super(activ);
   }

   void parseSearchId(JSONObject search) {
      // optString gives an empty string when "ArenaMessage" is absent, so a search result without
      // it clears the view instead of failing.
      this.setMessage(search.optString("ArenaMessage"));
   }

   protected int getLayoutId() {
      return LayoutIds.messageLayout;
   }

   public void refresh() {
      super.refresh();
      this.messageView = (TextView)this.activity.findViewById(ResourceIds2.messageText);
      this.messageView.setTypeface(this.activity.getHaginCapsTypeface());
      // The search is requested only after messageView is assigned, because setMessage writes into
      // that view.
      this.requestSearch();
   }

   public void setMessage(String text) {
      this.messageView.setText(TextMarkup.format(text, new LinkHandler(this.activity)));
      // Without LinkMovementMethod the link spans would be drawn but would not react to taps.
      this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
   }

   public boolean allowsBack() {
      return true;
   }

   public boolean isOnlineOnly() {
      return false;
   }

   int getTypeIndex() {
      return 0;
   }

   int getSortIndex() {
      return 0;
   }

   public boolean isBusy() {
      return false;
   }

   void updateLoadingView() {
   }

   int getSelectedFilterId() {
      return -1;
   }

   boolean isIncludeChecked() {
      return false;
   }

   String getSearchText() {
      return "";
   }

   boolean isOfflineMode() {
      return true;
   }

   int getFirstId() {
      return -1;
   }
}
