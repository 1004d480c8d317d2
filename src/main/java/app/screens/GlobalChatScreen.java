/*
 * Displays one page of a chat room. loadMessages requests the current page for AppState.chatId,
 * and the response refills the avatars map and messages list that the FlagListAdapter reads, then
 * rebuilds the room list for the topic menu. The constructor sets ChatMessage's shared formats and
 * labels and creates a single composer screen, reused by the send button, message clicks and image
 * encoding. Static helpers parse server times as UTC and build avatar maps and message lists.
 * Deleting a message asks the server first and removes the local copy only when it reports
 * success.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.Sink;
import app.api.StringIds;
import app.ui.FlagListAdapter;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;
import com.online.strategium.Screens.ScreenTitlePanel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one page of messages for the room in AppState.chatId, with avatars keyed by login and a
 * menu for switching rooms.
 */
public class GlobalChatScreen extends BaseScreen implements ImageCallback, IndexRemover, IntListener {

	/**
	 * Maps login to Bitmap. The same instance is given to the adapter, so showMessages refills it
	 * in place instead of replacing it.
	 */
	private HashMap avatars;
	private ArrayList messages;
	private ArrayAdapter chatAdapter;
	private ArrayList chats;

	/**
	 * The page to request next: the previous button lowers it, refresh sets 0, onSelected sets it,
	 * and each response overwrites it with "Page".
	 */
	private int page;
	private CodeEntryScreen composer;
	private ListView listView;

	private static SimpleDateFormat dateFormat;

	/**
	 * One entry of the room list; its position in chats matches its position in the topic menu.
	 */
	private class ChatRoom {
		public int id;
		public String name;

		public ChatRoom(int i, String n) {
			id = i;
			name = n;
		}
	}

	public GlobalChatScreen(MainActivity activity) {
		super(activity);

		avatars = new HashMap();
		messages = new ArrayList();
		chats = new ArrayList();
		// A single composer is reused for every send; this screen is its listener and gets page
		// numbers through onSelected.
		composer = new CodeEntryScreen(activity, false);
		composer.setListener(this);
		// These formats and labels are static on ChatMessage, so they apply to every message,
		// including ones built by the static parsers.
		ChatMessage.timeFormat = DateFormat.getTimeFormat(activity);
		ChatMessage.dateFormat = DateFormat.getDateFormat(activity);
		ChatMessage.dateFormat.setTimeZone(TimeZone.getDefault());
		ChatMessage.todayLabel = activity.getString(StringIds.today);
		ChatMessage.yesterdayLabel = activity.getString(StringIds.yesterday);
	}

	public static Bitmap createRandomAvatar(MainActivity activity) {
		// Seeded from the clock, nextInt(5) picks 0 to 4, so the drawable looked up is one of
		// "avatar0" to "avatar4".
		Random random = new Random(System.currentTimeMillis());
		int index = random.nextInt(5);

		String name = "avatar" + index;
		int resourceId = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());

		return BitmapFactory.decodeResource(activity.getResources(), resourceId);
	}

	private static SimpleDateFormat getDateFormat() {
		// Created on first use with a fixed English locale and UTC zone, then shared by all
		// callers.
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			TimeZone timeZone = TimeZone.getTimeZone("UTC");
			dateFormat.setTimeZone(timeZone);
		}
		return dateFormat;
	}

	private void parseChats(JSONObject json) {
		// Chat rooms
		JSONArray array = json.optJSONArray("Chats");
		ChatRoom current = null;
		// The room list is replaced only when the response contains "Chats". The title changes
		// only if a room matches AppState.chatId.
		if (array != null) {
			chats.clear();
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject chat = array.optJSONObject(i);
				ChatRoom room = new ChatRoom(chat.optInt("Id"), chat.optString("Name"));
				chats.add(room);
				if (room.id == AppState.chatId)
					current = room;
			}
		}
		// Set the title
		if (current != null) {
			ScreenTitlePanel titlePanel = (ScreenTitlePanel) activity.findViewById(ResourceIds.titlePanel);
			titlePanel.setTitle(current.name);
		}
	}

	/**
	 * Null input gives an empty string; anything else is parsed as UTC "yyyy-MM-dd HH:mm:ss" and
	 * formatted by ChatMessage.
	 */
	public static String formatDate(String dateTime) throws ParseException {
		if (dateTime == null || dateTime == "null")
			return "";

		SimpleDateFormat dateFormat = getDateFormat();
		Date date = dateFormat.parse(dateTime);
		return ChatMessage.formatDate(date);
	}

	/**
	 * getJSONArray throws when "Images" is missing, which makes showMessages stop before changing
	 * any state.
	 */
	public static HashMap parseAvatars(MainActivity activity, JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("Images");
		HashMap result = new HashMap<String,Bitmap>();
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject avatarItem = array.getJSONObject(i);
			String login = avatarItem.getString("Login");
			String encoded = avatarItem.optString("Image");
			Bitmap avatar = null;
			// An absent or empty image gives a random built-in avatar instead of a decoded one.
			if (encoded == null || encoded == "null" || encoded.length() <= 0)
				avatar = GlobalChatScreen.createRandomAvatar(activity);
			else
				avatar = BitmapUtils.decodeBase64Image(encoded, false);
			result.put(login, avatar);
		}
		return result;
	}

	/**
	 * The required fields Text, Author, IsOnline, Time and Flag throw if missing, and a malformed
	 * Time throws ParseException. IsVip, IsModerator, AuthorId and Id default to false or 0.
	 */
	public static ArrayList parseMessages(JSONObject json) throws ParseException, JSONException {
		JSONArray array = json.getJSONArray("Messages");

		ArrayList result = new ArrayList();
		java.text.DateFormat dateFormat = getDateFormat();
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject messageItem = array.getJSONObject(i);
			String messageText = messageItem.getString("Text");
			String login = messageItem.getString("Author");
			boolean online = messageItem.getBoolean("IsOnline");
			String posted = messageItem.getString("Time");
			Date time = dateFormat.parse(posted);
			String flag = messageItem.getString("Flag");
			Boolean subscriber = messageItem.optBoolean("IsVip");
			boolean moderator = messageItem.optBoolean("IsModerator");
			int id = messageItem.optInt("AuthorId");
			int messageId = messageItem.optInt("Id");

			ChatMessage chatItem = new ChatMessage(login, online, flag, time, messageText, "", subscriber, moderator, id, messageId);
			result.add(chatItem);
		}
		return result;
	}

	/**
	 * Rooms are added in list order with the info entry last, so a chosen position equal to
	 * chats.size() means info.
	 */
	private PopupMenu buildChatMenu(View view) {
		PopupMenu popup = new PopupMenu(activity, view);
		Menu menu = popup.getMenu();

		int count = chats.size();
		for (int i = 0; i < count; i++) {
			ChatRoom item = (ChatRoom) chats.get(i);
			menu.add(item.name);
		}

		menu.add(StringIds.info);

		return popup;
	}

	private void showChatMenu(View view, final Sink callback) {
		showPopupMenu(view, callback, buildChatMenu(view), activity);
	}

	private void showInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(StringIds.info).setMessage(StringIds.global_chat_description).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Copies the menu titles into a styled list popup. A click dismisses it and passes the
	 * position, not a menu item id, to the callback.
	 */
	public static void showPopupMenu(View view, final Sink callback, final PopupMenu popupMenu, MainActivity activity) {
		final PopupWindow popup = CurrentGamesScreen.createPopupWindow(view, activity);
		Menu menu = popupMenu.getMenu();
		String[] names = new String[menu.size()];
		int[] indices = new int[menu.size()];
		CurrentGamesScreen.fillMenuItems(menu, names, indices);

		ListView listView = CurrentGamesScreen.findPopupListView(popup);
		listView.setAdapter(new ArrayAdapter<String>(activity, LayoutIds.list_item_3, names));
		listView.setDivider(new ColorDrawable(0xff312c28));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				popup.dismiss();
				callback.accept(position);
			}
		});
		popup.showAsDropDown(view);
	}

	@Override
	public void display(boolean resume) {
		// The hint is switched off when global chat is the start screen.
		if (AppState.isHintEnabled) {
			if (AppState.startScreen == AppState.Screen.GlobalChat)
				AppState.isHintEnabled = false;
		}

		activity.setContentView(LayoutIds.chat);

		listView = (ListView) activity.findViewById(ResourceIds.messageList);
		PlayerPopup popup = new PlayerPopup(this, activity, this);
		chatAdapter = new FlagListAdapter(activity, LayoutIds.chat_item, popup, avatars, messages);
		listView.setAdapter(chatAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Any message click opens the composer and keeps whatever text it already holds.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				activity.pushScreen(composer);
			}
		});

		Button prevPage = (Button) activity.findViewById(ResourceIds.btnPrevPage);
		prevPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is lowered before reloading; the response then sets page to the value
				// the server returns.
				--page;
				loadMessages();
			}
		});

		Button topicButton = (Button) activity.findViewById(ResourceIds.topicButton);
		topicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChatMenu(v, new Sink() {
					@Override
					public void accept(Object object) {
						handleChoice((Integer) object);
					}
					public void handleChoice(Integer index) {
						// Positions below the room count select that room and reload; the last
						// position opens the info dialog.
						if (index < chats.size()) {
							ChatRoom chat = (ChatRoom) chats.get(index);
							AppState.chatId = chat.id;
							loadMessages();
						} else
							showInfoDialog();
					}
				});
			}
		});

		ScreenRefreshBackPanel panel = (ScreenRefreshBackPanel) activity.findViewById(ResourceIds.screenPanel);
		panel.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				page = 0;
				loadMessages();
			}
		});
		panel.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.popScreens(1);
			}
		});

		View sendButton = activity.findViewById(ResourceIds.btnSend);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send button starts from empty text, unlike a message click.
				composer.setSavedText("");
				activity.pushScreen(composer);
			}
		});

		loadMessages();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {

	}

	@Override
	public boolean allowsBack() {
		return true;
	}

	@Override
	public void onImageEncoded(String encoded) {
		composer.setSavedText(encoded);
		activity.pushScreen(composer);
	}

	public void showMessages(JSONObject json) {
		// Avatars, messages and the page are all parsed before any list is touched, so a parse
		// error leaves the shown page unchanged.
		try {
			HashMap newMap = parseAvatars(activity, json);
			ArrayList newMessages = parseMessages(json);
			page = json.getInt("Page");

			avatars.clear();
			avatars.putAll(newMap);
			messages.clear();
			messages.addAll(newMessages);
			if (newMessages.size() > 0) {
				ChatMessage item = (ChatMessage) newMessages.get(newMessages.size() - 1);
				// The last message gets three newlines appended to its text.
				String suffix = "\n\n\n";
				String text = item.getText();
				item.setText(text + suffix);
			}

			// The listener runs the pending action once, after the next layout, then removes
			// itself.
			listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					runPendingAction();
					listView.removeOnLayoutChangeListener(this);
				}
			});

			chatAdapter.notifyDataSetChanged();
			// Scrolls to the last row so the newest message is visible.
			listView.setSelection(listView.getCount() - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void loadMessages() {
		Sink listener = new Sink() {
			@Override
			public void accept(Object object) {
				handleMessages((JSONObject) object);
			}
			public void handleMessages(JSONObject json) {
				// Only responses containing "Messages" are shown; the room list and title update
				// after the messages.
				if (json.has("Messages")) {
					showMessages(json);
					parseChats(json);
				}
			}
		};
		// The request asks for this page of the current room; the callback runs with the parsed
		// JSON.
		GameApi.getChatMessages(0, page, false, AppState.chatId, listener, this);
	}

	@Override
	public void onSelected(int pageNumber) {
		this.page = pageNumber;
	}

	@Override
	public void remove(int chatMessageId) {
		Sink listener = new Sink() {
			@Override
			public void accept(Object object) {
				handleRemove((JSONObject) object);
			}
			public void handleRemove(JSONObject json) {
				// On a true Result, the message with this id is removed from messages and the
				// adapter updated; otherwise a failure toast is shown.
				if (json.optBoolean("Result"))
					BitmapUtils.removeMatching(messages, chatMessageId, chatAdapter);
				else
					BitmapUtils.showToast(activity.getString(StringIds.remove_failed), activity);
			}
		};
		GameApi.removeChatMessage(chatMessageId, 0, activity.getCurrentScreen(), listener);
	}

}
