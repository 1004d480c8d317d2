/*
 * Runs a chat view for one peer or a group chat: it pages through messages fetched from the
 * server, sends new messages and deletes messages. display inflates the layout, restores any
 * unsent draft, binds a FlagListAdapter to the same messages list and avatars map this class
 * holds, wires the buttons, and ends by calling loadMessages. Each server response replaces the
 * contents of both collections and sets pageIndex to the page number the server reports. setPeerId
 * must be called before display, because loading and sending read peerId. setFooterVisibility uses
 * the view that display looks up, so display must run first.
 */
package app.screens;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.online.strategium.MainActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.api.AppState;
import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.ui.FlagListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the image callback, the message remover and the int listener for the popup and adapter
 * it creates, so those parts report back to this screen.
 */
public class ChatScreen extends BaseScreen implements ImageCallback, IndexRemover, IntListener {
    private FlagListAdapter adapter;
    private EditText inputField;
    private View loadMoreView;
    private ListView listView;
    private int peerId;
    /**
     * When true, the replay button closes this screen instead of opening a replay.
     */
    private boolean readOnly;
    /**
     * The adapter receives this same list object, so every change here must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private ArrayList messages;
    /**
     * Maps a login to its avatar Bitmap. It is filled from server responses and from the Avatar
     * field returned after sending.
     */
    private HashMap avatars;
    private boolean groupMode;
    /**
     * Kept so that a layout rebuilt by a later display call shows the replay footer in the same
     * state.
     */
    private int footerVisibility;

    public ChatScreen(MainActivity activity, boolean groupMode) {
        super(activity);
        // The replay footer stays hidden until setFooterVisibility says otherwise.
        this.footerVisibility = View.GONE;
        this.avatars = new HashMap();
        this.messages = new ArrayList();
        this.groupMode = groupMode;
    }

    /**
     * Appends the user's own message with the current time and the login, VIP, moderator and id
     * values from AppState, then scrolls to the last row. Page 0 is the latest page, so a local
     * append is shown only there.
     */
    private void addLocalMessage(final String text, final String flag, final int messageId) {
        if (this.pageIndex == 0) {
            this.messages.add(new ChatMessage(AppState.login, true, flag, new Date(), text, "", Boolean.valueOf(AppState.isVip), AppState.isModerator, AppState.userId, messageId));
            this.adapter.notifyDataSetChanged();
            this.listView.setSelection(this.listView.getCount() - 1);
            return;
        }
        // Not on the latest page: jump back to it and reload instead of appending locally
        this.pageIndex = 0;
        loadMessages();
    }

    private void loadMessages() {
        GameApi.getChatMessages(this.peerId, this.pageIndex, this.groupMode, AppState.chatId, new Sink() {
            @Override
            public void accept(Object object) {
                handleResponse((JSONObject)object);
            }

            public void handleResponse(final JSONObject object) {
                try {
                    // This read throws JSONException when "Messages" is missing. That happens
                    // before anything is cleared, so a bad response leaves the old messages on
                    // screen.
                    object.getJSONArray("Messages");
                    ChatScreen.this.adapter.clear();
                    final ArrayList messages = GlobalChatScreen.parseMessages(object);
                    final HashMap avatars = GlobalChatScreen.parseAvatars(ChatScreen.this.activity, object);
                    ChatScreen.this.messages.clear();
                    ChatScreen.this.messages.addAll(messages);
                    ChatScreen.this.avatars.clear();
                    ChatScreen.this.avatars.putAll(avatars);
                    ChatScreen.this.adapter.notifyDataSetChanged();
                    ChatScreen.this.listView.setSelection(ChatScreen.this.listView.getCount() - 1);
                    // optInt returns 0 when "Page" is absent, which resets the view to the latest
                    // page.
                    ChatScreen.this.pageIndex = object.optInt("Page");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
                catch (ParseException ex2) {
                    ex2.printStackTrace();
                }
                // This runs after both success and parse failure, so a queued action is not lost
                // when a page fails to load.
                ChatScreen.this.runPendingAction();
            }
        }, this);
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    @Override
    public void display(final boolean b) {
        // The EditText is replaced when the layout is re-inflated, so its unsent text is saved
        // first and put back in the new field.
        String string = null;
        if (this.inputField != null) {
            string = this.inputField.getText().toString();
        }
        this.activity.setContentView(LayoutIds.chatLayout);
        final View viewById = this.activity.findViewById(ResourceIds2.chatRoot);
        // Keep the content above whichever bottom inset is taller
        ViewCompat.setOnApplyWindowInsetsListener(viewById, (v, insets) -> {
            // Example: with the keyboard open, an IME inset of 800 and a nav-bar inset of 48 give
            // a bottom padding of 800. With the keyboard closed, the IME inset is 0 and the
            // padding is 48.
            v.setPadding(0, 0, 0, Math.max(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom));
            return insets;
        });
        final ImageButton imageButton = (ImageButton)this.activity.findViewById(ResourceIds2.sendButton);
        this.inputField = (EditText)this.activity.findViewById(ResourceIds2.messageInput);
        if (string != null) {
            this.inputField.setText((CharSequence)string);
        }
        this.listView = (ListView)this.activity.findViewById(ResourceIds2.messageList);
        final FlagListAdapter adapter = this.adapter = new FlagListAdapter(this.activity, LayoutIds.chatItemLayout, new PlayerPopup(this, this.activity, this), this.avatars, this.messages);
        this.listView.setAdapter(adapter);
        imageButton.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The text is captured at the time of the click. The later local append uses this
                // copy, not whatever the field holds when the reply arrives.
                final String string = ChatScreen.this.inputField.getText().toString();
                GameApi.sendChatMessage(ChatScreen.this.peerId, string, ChatScreen.this.groupMode, 0, new Sink() {
                    @Override
                    public void accept(final Object o) {
                        this.handleResponse((JSONObject)o);
                    }

                    public void handleResponse(final JSONObject jsonObject) {
                        // Only the presence of the "Result" key is checked, not its value. A reply
                        // without that key adds nothing.
                        if (jsonObject.has("Result")) {
                            if (jsonObject.has("Avatar")) {
                                try {
                                    Bitmap bitmap = BitmapUtils.decodeBase64Image(jsonObject.getString("Avatar"), false);
                                    // The avatar is stored under the user's own login, so the
                                    // user's own rows show it.
                                    ChatScreen.this.avatars.put(AppState.login, bitmap);
                                }
                                catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            ChatScreen.this.addLocalMessage(string, jsonObject.optString("Flag", AppState.defaultFlag), jsonObject.optInt("Id"));
                            // When the server asks for a refresh, a full reload follows the local
                            // append and replaces it with the server's copy.
                            if (jsonObject.optBoolean("Refresh")) {
                                ChatScreen.this.loadMessages();
                            }
                        }
                        // The field is cleared and the keyboard hidden whether or not the send
                        // succeeded.
                        ChatScreen.this.inputField.setText((CharSequence)"");
                        ChatScreen.this.activity.hideKeyboard(ChatScreen.this.inputField);
                    }
                }, ChatScreen.this);
            }
        });
        (this.loadMoreView = this.activity.findViewById(ResourceIds2.replayButton)).setVisibility(this.footerVisibility);
        this.loadMoreView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                GameApi.getLastMoveReplay(AppState.login, AppState.sessionId, -1, ChatScreen.this.peerId, true, new Sink() {
                    @Override
                    public void accept(final Object o) {
                        this.handleResponse((JSONObject)o);
                    }

                    public void handleResponse(final JSONObject jsonObject) {
                        // Outside read-only mode, the reply opens a ReplayScreen on top of this
                        // screen. In read-only mode, the current screen is popped and no replay is
                        // shown.
                        if (!ChatScreen.this.readOnly) {
                            ChatScreen.this.activity.showScreen(new ReplayScreen(ChatScreen.this.activity, jsonObject, true), true);
                            return;
                        }
                        ChatScreen.this.activity.popScreens(1);
                    }
                }, ChatScreen.this);
            }
        });
        this.activity.findViewById(ResourceIds2.previousPageButton).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // There is no lower bound here. The page number the server returns overwrites
                // pageIndex once the load completes.
                --ChatScreen.this.pageIndex;
                ChatScreen.this.loadMessages();
            }
        });
        this.activity.findViewById(ResourceIds2.nextPageButton).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Pages count down from 0 (latest), so only move forward while below it
                if (ChatScreen.this.pageIndex < 0) {
                    ++ChatScreen.this.pageIndex;
                    ChatScreen.this.loadMessages();
                }
            }
        });
        this.activity.findViewById(ResourceIds2.latestButton).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // This jumps straight to the latest page, however far back the view currently is.
                ChatScreen.this.pageIndex = 0;
                ChatScreen.this.loadMessages();
            }
        });
        this.loadMessages();
    }

    @Override
    public void onResume() {
    }

    /**
     * The encoded image text replaces the whole input. The cursor is placed at its end and the
     * field takes focus, ready to send.
     */
    @Override
    public void onImageEncoded(final String text) {
        this.inputField.setText((CharSequence)text);
        this.inputField.setSelection(text.length());
        this.inputField.requestFocus();
    }

    @Override
    public void onPause() {
    }

    /**
     * Selections reported through IntListener are ignored on this screen.
     */
    @Override
    public void onSelected(int i) {
    }

    @Override
    public void remove(final int index) {
        // The groupMode flag is sent as 1 or 0. The index is passed to the server as the message
        // identifier.
        GameApi.removeChatMessage(index, this.groupMode ? 1 : 0, this.activity.getCurrentScreen(), new Sink() {
            @Override
            public void accept(Object object) {
                handleResponse((JSONObject)object);
            }

            public void handleResponse(JSONObject jSONObject) {
                if (jSONObject.optBoolean("Result")) {
                    // The local row is removed only after the server reports success. A failure
                    // shows a toast and leaves the list as it is.
                    BitmapUtils.removeMatching(ChatScreen.this.messages, index, ChatScreen.this.adapter);
                } else {
                    BitmapUtils.showToast(ChatScreen.this.activity.getString(GameResourceIds.messageDeleteError), ChatScreen.this.activity);
                }
            }
        });
    }

    /**
     * This updates the view that is currently shown and stores the value so a later display call
     * applies it again.
     */
    public void setFooterVisibility(final int footerVisibility, final boolean readOnly) {
        this.loadMoreView.setVisibility(footerVisibility);
        this.footerVisibility = footerVisibility;
        this.readOnly = readOnly;
    }

    /**
     * This takes effect on the next load or send, because each request reads peerId when it is
     * made.
     */
    public void setPeerId(final int peerId) {
        this.peerId = peerId;
    }
}
