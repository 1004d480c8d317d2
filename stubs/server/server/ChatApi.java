package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): chat: SendChatMessage,
 * GetChatMessages, RemoveChatMessage. GameId 0 is the global chat, in the room named by Chat;
 * a game's chat is its players' own (IsGameDiscussion false) or the public discussion of the game
 * (IsGameDiscussion true). Pages count back from the newest: 0 is the latest, -1 the one before.
 */
final class ChatApi {
    private ChatApi() {
    }

    static final int PAGE = 20;
    static final int MAX_LENGTH = 1000;

    /** The chat key for the arguments, or null when the account may not use that chat. */
    private static String chatKey(World w, World.Account me, JSONObject a) {
        int gameId = a.optInt("GameId");
        if (gameId == 0) {
            int room = a.optInt("Chat");
            return w.rooms.containsKey(room) ? "room:" + room : null;
        }
        World.GameRec g = w.games.get(gameId);
        if (g == null) {
            return null;
        }
        if (a.optBoolean("IsGameDiscussion")) {
            return g.discussion();
        }
        return g.orderOf(me.id) >= 0 ? g.privateChat() : null;
    }

    /** Refresh is true when others wrote in the chat since the author last read it. */
    static JSONObject send(World w, World.Account me, JSONObject a) throws JSONException {
        String chat = chatKey(w, me, a);
        if (chat == null) {
            return GameServer.refused("No such chat");
        }
        String text = a.optString("Message").trim();
        if (text.isEmpty() || text.length() > MAX_LENGTH) {
            return GameServer.refused("A message has 1 to " + MAX_LENGTH + " characters");
        }
        boolean othersWrote = w.hasUnread(me, chat);
        World.Message m = w.addMessage(chat, me, text);
        JSONObject o = new JSONObject();
        o.put("Result", true);
        o.put("Id", m.id);
        o.put("Flag", me.flag);
        if (!me.avatar.isEmpty()) {
            o.put("Avatar", me.avatar);
        }
        o.put("Refresh", othersWrote);
        return o;
    }

    static JSONObject messages(World w, World.Account me, JSONObject a) throws JSONException {
        String chat = chatKey(w, me, a);
        if (chat == null) {
            return GameServer.refused("No such chat");
        }
        List<World.Message> all = w.chat(chat);
        int pages = GamesApi.pageCount(all.size(), PAGE);
        int page = Math.max(-(pages - 1), Math.min(0, a.optInt("Page")));
        int end = all.size() + page * PAGE;
        List<World.Message> shown = all.subList(Math.max(0, end - PAGE), Math.max(0, end));
        JSONArray messages = new JSONArray();
        Map<Integer, World.Account> authors = new LinkedHashMap<>();
        for (World.Message m : shown) {
            World.Account author = w.account(m.authorId);
            authors.put(author.id, author);
            messages.put(new JSONObject()
                    .put("Text", m.text)
                    .put("Author", author.login)
                    .put("IsOnline", w.isOnline(author))
                    .put("Time", Wire.date(m.time))
                    .put("Flag", author.flag)
                    .put("IsVip", w.isVip(author))
                    .put("IsModerator", author.moderator)
                    .put("AuthorId", author.id)
                    .put("Id", m.id));
        }
        JSONArray images = new JSONArray();
        for (World.Account author : authors.values()) {
            images.put(new JSONObject().put("Login", author.login).put("Image", author.avatar));
        }
        if (page == 0 && !all.isEmpty()) {
            me.lastRead.put(chat, all.get(all.size() - 1).id);
        }
        JSONObject o = new JSONObject().put("Messages", messages).put("Images", images).put("Page", page);
        if (a.optInt("GameId") == 0) {
            JSONArray chats = new JSONArray();
            for (Map.Entry<Integer, String> room : w.rooms.entrySet()) {
                chats.put(new JSONObject().put("Id", room.getKey()).put("Name", room.getValue()));
            }
            o.put("Chats", chats);
        }
        return o;
    }

    /** Only a moderator may remove a message. */
    static JSONObject remove(World w, World.Account me, JSONObject a) throws JSONException {
        int id = a.optInt("MessageId");
        boolean removed = me.moderator && w.messages.removeIf(m -> m.id == id);
        return new JSONObject().put("Result", removed);
    }
}
