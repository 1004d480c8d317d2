package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): coins: the bank (GetBankData,
 * AddSubscription), map packs (GetMapPackData, GetPackMaps, ToggleMapPack, BuyMapPack,
 * ToggleMapInPack), bets (GetBetData, GetBetResult, PlaceABet) and the billing endpoints
 * YooKassa/GetCoinPackages and YooKassa/CreatePayment. Billing only records a payment and gives
 * its confirmation address on this machine; its coins come when a test marks it paid
 * (GameServer.markPaymentPaid).
 */
final class ShopApi {
    private ShopApi() {
    }

    /** Coin packages: {coins, price in roubles}. */
    static final int[][] COIN_PACKAGES = {{100, 99}, {500, 399}, {1200, 799}};

    /** Offers: {Id, Type, Days, Price}. Types: 0 VIP, 1 free simulations, 2 a new nickname, 3 an avatar. */
    static final int[][] OFFERS = {{1, 0, 30, 50}, {2, 0, 90, 120}, {3, 1, 30, 30}, {4, 2, 0, 100}, {5, 3, 0, 20}};

    static final int MAX_AVATAR = 200 * 1024;
    /** Maps a page of a pack's list: small, as the stand-in ships few maps. */
    static final int PACK_PAGE = 2;

    static JSONObject coinPackages() throws JSONException {
        JSONArray list = new JSONArray();
        for (int[] p : COIN_PACKAGES) {
            list.put(new JSONObject().put("Coins", p[0]).put("PriceRub", p[1]));
        }
        return new JSONObject().put("packages", list);
    }

    /** Records an unpaid payment for a known package and answers its confirmation address. */
    static JSONObject createPayment(World w, JSONObject body, String baseUrl) throws JSONException {
        World.Account a = w.account(body.optString("login"));
        if (a == null || a.bot) {
            return new JSONObject().put("error", "unknown login");
        }
        if (!"buy-coins".equals(body.optString("type"))) {
            return new JSONObject().put("error", "unknown payment type");
        }
        int coins = body.optInt("scoinsAmount");
        double amount = body.optDouble("amount", 0);
        for (int[] p : COIN_PACKAGES) {
            if (p[0] == coins && p[1] == amount) {
                World.Payment payment = w.addPayment(a.login, coins, amount);
                return new JSONObject().put("confirmationUrl", baseUrl + "pay/" + payment.id)
                        .put("paymentId", payment.id).put("status", "pending");
            }
        }
        return new JSONObject().put("error", "no such coin package");
    }

    static JSONObject bankData(World w, World.Account me) throws JSONException {
        JSONArray available = new JSONArray();
        for (int[] o : OFFERS) {
            available.put(new JSONObject().put("Id", o[0]).put("Type", o[1]).put("Days", o[2]).put("Price", o[3]));
        }
        JSONArray active = new JSONArray();
        for (Map.Entry<Integer, Long> s : me.subscriptions.entrySet()) {
            if (s.getValue() > w.now()) {
                active.put(new JSONObject().put("Type", s.getKey()).put("ValidPeriod", Wire.day(s.getValue())));
            }
        }
        JSONObject data = new JSONObject().put("SCoins", me.coins).put("Available", available).put("ActiveSubscriptions", active);
        JSONArray packs = new JSONArray();
        for (World.Pack p : w.packs.values()) {
            packs.put(Views.pack(p, me));
        }
        return new JSONObject().put("Data", data).put("MapPacks", packs).put("Avatar", me.avatar);
    }

    /** Pays an offer in coins: a subscription is extended by its days; Data is the new nickname or the avatar. */
    static JSONObject addSubscription(World w, World.Account me, JSONObject a) throws JSONException {
        int[] offer = null;
        for (int[] o : OFFERS) {
            if (o[0] == a.optInt("Id")) {
                offer = o;
            }
        }
        if (offer == null || me.coins < offer[3]) {
            return new JSONObject().put("Result", false);
        }
        String data = a.isNull("Data") ? null : a.optString("Data");
        switch (offer[1]) {
            case 2: {
                String login = data == null ? "" : data.trim();
                World.Account holder = w.account(login);
                if (holder != null && holder != me || holder == null && w.checkLogin(login) != 0) {
                    return new JSONObject().put("Result", false);
                }
                me.login = login;
                break;
            }
            case 3: {
                byte[] image;
                try {
                    image = Wire.unb64(data);
                } catch (IllegalArgumentException e) {
                    return new JSONObject().put("Result", false);
                }
                if (image.length == 0 || image.length > MAX_AVATAR || !isImage(image)) {
                    return new JSONObject().put("Result", false);
                }
                me.avatar = Wire.b64(image);
                break;
            }
            default: {
                long from = Math.max(w.now(), me.subscriptions.getOrDefault(offer[1], 0L));
                me.subscriptions.put(offer[1], from + offer[2] * 24L * 3600 * 1000);
                break;
            }
        }
        me.coins -= offer[3];
        return new JSONObject().put("Result", true);
    }

    /** PNG, JPEG, GIF or WebP, by the file's first bytes. */
    static boolean isImage(byte[] b) {
        boolean png = b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean jpeg = b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8;
        boolean gif = b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F';
        boolean webp = b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E';
        return png || jpeg || gif || webp;
    }

    static JSONObject packData(World w, World.Account me, JSONObject a) throws JSONException {
        World.Pack p = w.packs.get(a.optInt("PackId"));
        return p == null ? GameServer.refused("No such pack") : new JSONObject().put("Pack", Views.pack(p, me));
    }

    static JSONObject packMaps(World w, World.Account me, JSONObject a) throws JSONException {
        World.Pack p = w.packs.get(a.optInt("PackId"));
        if (p == null) {
            return GameServer.refused("No such pack");
        }
        List<Integer> ids = w.packMaps(me, p.id);
        int count = GamesApi.pageCount(ids.size(), PACK_PAGE);
        int page = GamesApi.clampPage(a.optInt("PageIndex"), count);
        JSONArray maps = new JSONArray();
        for (int id : GamesApi.page(ids, page, PACK_PAGE)) {
            maps.put(Views.mapInfo(w, w.map(id), me, true));
        }
        JSONObject o = new JSONObject().put("Maps", maps).put("PageIndex", page).put("PageCount", count);
        if (me.boughtPacks.contains(p.id)) {
            o.put("Active", me.activePacks.contains(p.id));
        }
        return o;
    }

    /**
     * Result 0 done; 1 the pack is not bought (Active false); 2 refused: the last active pack
     * stays active, since a game without a named map takes one of the active packs' maps.
     * Without Active the pack's state flips.
     */
    static JSONObject togglePack(World w, World.Account me, JSONObject a) throws JSONException {
        int id = a.optInt("PackId");
        if (!me.boughtPacks.contains(id)) {
            return new JSONObject().put("Result", 1).put("Active", false);
        }
        boolean active = a.has("Active") ? a.optBoolean("Active") : !me.activePacks.contains(id);
        if (!active && me.activePacks.size() == 1 && me.activePacks.contains(id)) {
            return new JSONObject().put("Result", 2).put("Active", true);
        }
        if (active) {
            me.activePacks.add(id);
        } else {
            me.activePacks.remove(id);
        }
        return new JSONObject().put("Result", 0).put("Active", active);
    }

    /** Result (index into buyPackResults): 0 no such pack, 1 not enough coins, 2 already bought, 4 bought (with Pack). */
    static JSONObject buyPack(World w, World.Account me, JSONObject a) throws JSONException {
        World.Pack p = w.packs.get(a.optInt("PackId"));
        if (p == null) {
            return new JSONObject().put("Result", 0);
        }
        if (me.boughtPacks.contains(p.id)) {
            return new JSONObject().put("Result", 2);
        }
        if (me.coins < p.price) {
            return new JSONObject().put("Result", 1);
        }
        me.coins -= p.price;
        me.boughtPacks.add(p.id);
        me.activePacks.add(p.id);
        return new JSONObject().put("Result", 4).put("Pack", Views.pack(p, me));
    }

    /** Adds a map the account owns to, or removes one from, its own private pack. */
    static JSONObject toggleMapInPack(World w, World.Account me, JSONObject a) throws JSONException {
        World.Pack p = w.packs.get(a.optInt("PackId"));
        Maps.MapDef map = w.map(a.optInt("MapId"));
        if (p == null || !p.isPrivate || !me.boughtPacks.contains(p.id) || map == null) {
            return new JSONObject().put("Result", false);
        }
        if (a.optBoolean("Add")) {
            if (!w.owns(me, map)) {
                return new JSONObject().put("Result", false);
            }
            if (!me.privateMaps.contains(map.id)) {
                me.privateMaps.add(map.id);
            }
        } else {
            me.privateMaps.remove((Integer) map.id);
        }
        return new JSONObject().put("Result", true);
    }

    // ---------------------------------------------------------------- bets

    static String dec(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).toPlainString();
    }

    /**
     * A game's bets, pari-mutuel per session (the round a bet was placed in): Stake1/Stake2 are
     * the stakes on each player, Winner1/Winner2 what that player's backers get in all if they win
     * (BetInfoPage sums both over the sessions); State 0 open, 1 closed, 2 settled. Results[i]
     * lists each bettor on player i with their stake and what it returns if player i wins; once
     * the game is over, Results holds one list: each bettor's stake and what it gave back.
     */
    static JSONObject betData(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = w.games.get(a.optInt("GameId"));
        if (g == null) {
            return GameServer.refused("No such game");
        }
        w.checkTime(g);
        JSONObject d = new JSONObject();
        d.put("Coins", Integer.toString(me.coins));
        d.put("GameId", g.id);
        d.put("UserId", me.id);
        d.put("Players", new JSONArray().put(w.account(g.players[0]).login).put(w.account(g.players[1]).login));
        d.put("WinnerIndex", g.finished ? g.winner : -1);
        JSONArray sessions = new JSONArray();
        for (int s : w.betSessions(g)) {
            sessions.put(new JSONObject()
                    .put("Stake1", dec(w.staked(g, s, 0)))
                    .put("Stake2", dec(w.staked(g, s, 1)))
                    .put("Winner1", dec(w.payout(g, s, 0, w.staked(g, s, 0), 0)))
                    .put("Winner2", dec(w.payout(g, s, 1, w.staked(g, s, 1), 0)))
                    .put("State", g.finished ? 2 : s == g.round ? 0 : 1));
        }
        d.put("Sessions", sessions);
        JSONArray results = new JSONArray();
        for (int side = 0; side < (g.finished ? 1 : 2); side++) {
            Map<String, double[]> byBettor = new LinkedHashMap<>();
            for (World.Bet b : w.bets(g)) {
                if (b.side != side && !g.finished) {
                    continue;
                }
                double[] t = byBettor.computeIfAbsent(w.account(b.accountId).login, k -> new double[2]);
                t[0] += b.amount;
                t[1] += g.finished ? w.returned(g, b) : w.payout(g, b.session, side, b.amount, 0);
            }
            JSONObject list = new JSONObject();
            for (Map.Entry<String, double[]> e : byBettor.entrySet()) {
                list.put(e.getKey(), new JSONObject().put("m_Item1", dec(e.getValue()[0])).put("m_Item2", dec(e.getValue()[1])));
            }
            results.put(list);
        }
        d.put("Results", results);
        return new JSONObject().put("BetData", d);
    }

    /** What a stake would return in the current session; "-" before the amount means player 2. */
    static JSONObject betResult(World w, JSONObject a) throws JSONException {
        World.GameRec g = w.games.get(a.optInt("GameId"));
        String amount = a.optString("Amount").trim();
        int side = amount.startsWith("-") ? 1 : 0;
        double win = 0;
        try {
            int stake = Integer.parseInt(amount.replace("-", ""));
            if (g != null && stake > 0) {
                win = w.payout(g, g.round, side, stake, stake);
            }
        } catch (NumberFormatException e) {
            win = 0;
        }
        return new JSONObject().put("RequestId", a.optLong("RequestId")).put("PotentialWin", dec(win));
    }

    /** ResultCode (index into betResultMessages): 0 placed, 1 not enough coins, 2 betting closed, 3 a player of the game, 4 not a whole positive amount. */
    static JSONObject placeBet(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = w.games.get(a.optInt("GameId"));
        int code;
        int stake = 0;
        try {
            stake = Integer.parseInt(a.optString("Amount").trim());
        } catch (NumberFormatException e) {
            stake = 0;
        }
        if (g != null) {
            w.checkTime(g);
        }
        int side = a.optInt("PlayerIndex");
        if (g == null || !Views.stakeable(g) || g.finished) {
            code = 2;
        } else if (g.orderOf(me.id) >= 0) {
            code = 3;
        } else if (stake <= 0 || side < 0 || side > 1) {
            code = 4;
        } else if (me.coins < stake) {
            code = 1;
        } else {
            me.coins -= stake;
            w.bets.add(new World.Bet(g.id, me.id, side, stake, g.round));
            code = 0;
        }
        return new JSONObject().put("ResultCode", code);
    }
}
