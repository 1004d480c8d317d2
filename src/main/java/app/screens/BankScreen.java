/*
 * Shows the bank screen from server data: the balance, purchasable offers, active subscriptions,
 * coin packages and map packs. display inflates the layout, wires the panel and wiki buttons, and
 * then calls reload. reload fetches the bank data and passes it through applyBankData, parsePacks
 * and renderMapPacks before running any pending action. Each render method clears its container
 * before adding rows, so a repeated reload replaces rows instead of appending them. Offer clicks
 * go to a handler chosen by offer type or else to purchaseOffer, coin package buttons start an
 * external payment, and map pack rows hand off to MapListScreen.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import java.util.ArrayList;

import app.api.AppState;
import app.api.AttrIds;
import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The actionHandlers initializer reads activity, which works because field initializers run after
 * the BaseScreen constructor has assigned it. Slots 0 and 1 hold null, so offers of those types
 * fall through to purchaseOffer.
 */
public class BankScreen extends BaseScreen {

    // Handlers by offer type; offers of a type without one are bought directly.
    public Sink[] actionHandlers = new Sink[]{
            null, null,
            new ProfileLoadHandler(activity),
            new ShowDialogListener(activity)
    };
    /**
     * Map packs from the latest response that carried a MapPacks array; parsePacks replaces the
     * list and renderMapPacks reads it.
     */
    private ArrayList packs;

    public BankScreen(MainActivity activity) {
        super(activity);
    }

    /**
     * Each subscription's Type selects a name from the subscription type names array, and its
     * ValidPeriod is shown unchanged; both go into one formatted row per entry. PlayerEntry only
     * carries these two values to the format call.
     */
    private void renderSubscriptions(JSONArray subs) {
        LinearLayout container = (LinearLayout) activity.findViewById(ResourceIds2.subscriptionsList);
        LayoutInflater inflater = activity.getLayoutInflater();
        container.removeAllViews();
        for (int i = 0, n = subs.length(); i < n; i++) {
            JSONObject obj = subs.optJSONObject(i);
            int id = obj.optInt("Type");
            String validPeriod = obj.optString("ValidPeriod");
            PlayerEntry pe = new PlayerEntry();
            pe.playerId = id;
            pe.name = validPeriod;
            View row = inflater.inflate(LayoutIds.subscriptionRow, null);
            String[] playerTypeNames = activity.getResources().getStringArray(AttrIds.subscriptionTypeNames);
            String label = activity.getString(GameResourceIds.activeSubscriptionFormat, playerTypeNames[pe.playerId], pe.name);
            TextView text = (TextView) row.findViewById(ResourceIds2.rowLabel);
            text.setText(label);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the width and is as
            // tall as its content.
            container.addView(row, -1, -2);
        }
    }

    /**
     * Copies each offer's Id, Price, Type and Days into the wins, losses, streak and draws fields
     * of a MatchCounts. buildOfferView and the click handlers then read those values under these
     * field names.
     */
    private void renderAvailable(JSONArray offers) {
        LinearLayout container = (LinearLayout) activity.findViewById(ResourceIds2.offersList);
        LayoutInflater inflater = activity.getLayoutInflater();
        container.removeAllViews();
        for (int i = 0, n = offers.length(); i < n; i++) {
            JSONObject obj = offers.optJSONObject(i);
            MatchCounts offer = new MatchCounts();
            offer.wins = obj.optInt("Id");
            offer.losses = obj.optInt("Price");
            offer.streak = obj.optInt("Type");
            offer.draws = obj.optInt("Days");
            View row = buildOfferView(inflater, offer);
            container.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
    }

    /**
     * Builds a styled full-width button in code rather than from a layout. The click listener
     * captures the purchase arguments, so each button starts a payment for its own package.
     */
    private void addButton(LinearLayout parent, String text, String itemId, double amount, int playerType, int coins) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xFF4A4A4A);
        button.setPadding(20, 15, 20, 15);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(20, 10, 20, 10);
        button.setLayoutParams(params);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment(itemId, amount, playerType, coins);
            }
        });

        parent.addView(button);
    }

    private void loadPackages() {
        LinearLayout container = (LinearLayout) activity.findViewById(ResourceIds2.coinPackagesList);
        if (container == null) return;

        container.removeAllViews();

        // The container is cleared before the request is made. It stays empty until the response
        // arrives, and it stays empty if the response is null or has no packages array.
        GameApi.getCoinPackages(new Sink() {
            @Override
            public void accept(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject response) {
                if (response == null) return;

                JSONArray packages = response.optJSONArray("packages");
                if (packages == null) return;

                for (int i = 0; i < packages.length(); i++) {
                    JSONObject pkg = packages.optJSONObject(i);
                    if (pkg == null) continue;

                    int coins = pkg.optInt("Coins");
                    int priceRub = pkg.optInt("PriceRub");
                    // For example, Coins 500 and PriceRub 99 give coinPackageFormat(500, "99"),
                    // and the button starts a "buy-coins" payment of 99.0 for 500 coins.
                    String displayText = activity.getString(GameResourceIds.coinPackageFormat, coins, String.valueOf(priceRub));

                    addButton(container, displayText, "buy-coins", priceRub, 0, coins);
                }
            }
        }, this);
    }

    /**
     * One shared listener serves every row. It reads the pack back from the row tag that
     * bindPackView sets and pushes a MapListScreen for that pack.
     */
    private void renderMapPacks() {
        LinearLayout container = (LinearLayout) activity.findViewById(ResourceIds2.mapPacksList);
        LayoutInflater inflater = activity.getLayoutInflater();
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchOptions packInfo = (MatchOptions) v.getTag();
                MapListScreen screen = new MapListScreen(activity);
                screen.setPack(packInfo);
                activity.pushScreen(screen);
            }
        };
        container.removeAllViews();
        for (int i = 0, n = packs.size(); i < n; i++) {
            MatchOptions pack = (MatchOptions) packs.get(i);
            View row = inflater.inflate(LayoutIds.mapPackRow, null);
            bindPackView(onClick, pack, row);
            container.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
    }

    /**
     * A null Data object leaves the whole screen unchanged, coin packages included, because
     * loadPackages is only called from here.
     */
    private void applyBankData(JSONObject data) {
        if (data == null) return;
        String scoins = data.optString("SCoins");
        TextView coinsText = (TextView) activity.findViewById(ResourceIds2.coinsText);
        coinsText.setText(scoins);

        JSONArray available = data.optJSONArray("Available");
        renderAvailable(available);

        JSONArray subscriptions = data.optJSONArray("ActiveSubscriptions");
        renderSubscriptions(subscriptions);

        loadPackages();
    }

    /**
     * Reads the keys into the constructor arguments exactly as assigned: Price goes into mapData,
     * IsBought into hasAi, CanBuy into isBought, IsActive into isLocked and IsPrivate into canBuy.
     * Code that reads MatchOptions fields depends on this mapping.
     */
    public static MatchOptions parsePack(JSONObject obj) {
        String name = obj.optString("Name");
        String mapData = obj.optString("Price");
        Boolean hasAi = obj.optBoolean("IsBought");
        int id = obj.optInt("Id");
        Boolean isBought = obj.optBoolean("CanBuy");
        Boolean isLocked = obj.optBoolean("IsActive");
        Boolean canBuy = obj.optBoolean("IsPrivate");
        return new MatchOptions(id, hasAi, name, mapData, isBought, isLocked, canBuy);
    }

    /**
     * A missing MapPacks array returns before the list is replaced, so renderMapPacks redraws the
     * previous packs. Otherwise a fresh list is built in response order.
     */
    private void parsePacks(JSONArray packs) {
        if (packs == null) return;
        this.packs = new ArrayList();
        for (int i = 0, n = packs.length(); i < n; i++) {
            JSONObject obj = packs.optJSONObject(i);
            MatchOptions pack = parsePack(obj);
            this.packs.add(pack);
        }
    }

    private View buildOfferView(LayoutInflater inflater, final MatchCounts offer) {
        View row = inflater.inflate(LayoutIds.offerRow, null);
        String[] playerTypeNames = activity.getResources().getStringArray(AttrIds.offerTypeNames);
        String label;
        int typeIndex = offer.streak;
        // An out-of-range type falls back to name 0 for the label only. The click handler below
        // still uses the raw type to choose a handler.
        if (typeIndex < 0 || typeIndex >= playerTypeNames.length) {
            typeIndex = 0;
        }
        // Days 30 gives the days format with 30 and the type name. Days of 0 or less gives the
        // plain format with only the name.
        if (offer.draws > 0) {
            label = activity.getString(
                    GameResourceIds.offerDaysFormat,
                    offer.draws,
                    playerTypeNames[typeIndex]
            );
        } else {
            label = activity.getString(GameResourceIds.offerFormat, playerTypeNames[typeIndex]);
        }

        TextView labelText = (TextView) row.findViewById(ResourceIds2.rowLabel);
        labelText.setText(label);

        String price = activity.getString(GameResourceIds.offerPriceFormat, offer.losses);
        Button buyButton = (Button) row.findViewById(ResourceIds2.buyButton);
        buyButton.setText(price);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type outside the handler array, or one whose slot is null, is bought directly
                // through purchaseOffer. For example, type 2 goes to ProfileLoadHandler and type 0
                // goes to purchaseOffer.
                Sink handler = offer.streak >= 0 && offer.streak < actionHandlers.length
                        ? actionHandlers[offer.streak]
                        : null;
                if (handler != null) {
                    handler.accept(offer);
                } else {
                    purchaseOffer(offer);
                }
            }
        });

        return row;
    }

    /**
     * When hasAi (read from IsBought) is set, the row shows a checkbox that reflects isLocked
     * (read from IsActive) and toggles it through MapListScreen. Otherwise the row shows a buy
     * button labelled with mapData (read from Price) followed by SCN.
     */
    private void bindPackView(View.OnClickListener onClick, final MatchOptions pack, View row) {
        TextView nameText = (TextView) row.findViewById(ResourceIds2.packName);
        nameText.setText(pack.name);
        if (pack.hasAi) {
            CheckBox check = (CheckBox) row.findViewById(ResourceIds2.activeCheck);
            check.setChecked(pack.isLocked);
            check.setVisibility(View.VISIBLE);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapListScreen.toggleActive(pack, (CheckBox) v, BankScreen.this);
                }
            });
        } else {
            Button buyButton = (Button) row.findViewById(ResourceIds2.buyButton);
            buyButton.setText(pack.mapData + " SCN");
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After MapListScreen finishes the purchase, the runnable reloads the whole
                    // bank screen so the balance and pack states update.
                    MapListScreen.buyPack(pack, activity, BankScreen.this, new Runnable() {
                        @Override
                        public void run() {
                            reload();
                        }
                    });
                }
            });
        }

        // The tag lets the shared row listener recover this pack without a separate listener for
        // each row.
        row.setTag(pack);
        row.setOnClickListener(onClick);
    }

    private void startPayment(String itemId, double amount, int category, int stat) {
        GameApi.createYooKassaPayment(itemId, amount, category, stat, new Sink() {
            @Override
            public void accept(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject response) {
                // Success needs a non-null response without an error key. A successful response
                // whose confirmationUrl is empty shows nothing at all.
                if (response != null && !response.has("error")) {
                    String paymentUrl = response.optString("confirmationUrl");
                    if (paymentUrl != null && !paymentUrl.isEmpty()) {
                        Toast.makeText(activity, GameResourceIds.paymentOpened, Toast.LENGTH_SHORT).show();
                        // ACTION_VIEW hands the confirmation URL to whatever app handles it, so
                        // the payment step happens outside this screen.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                        activity.startActivity(intent);
                    }
                } else {
                    Toast.makeText(activity, GameResourceIds.paymentFailed, Toast.LENGTH_LONG).show();
                }
            }
        }, this);
    }

    @Override
    public void display(boolean fade) {
        // Setting the content view replaces every view, so all the listeners below are wired again
        // on each call, including the call that refresh makes after a purchase.
        activity.setContentView(LayoutIds.bankScreen);
        ScreenRefreshBackPanel box = (ScreenRefreshBackPanel) activity.findViewById(ResourceIds2.refreshBackPanel);
        box.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        box.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popScreens(1);
            }
        });

        activity.findViewById(ResourceIds2.subscriptionsInfoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WikiScreen screen = new WikiScreen(activity);
                screen.setStartPage("bank/subscriptions");
                activity.pushScreen(screen);
            }
        });

        activity.findViewById(ResourceIds2.mapPacksInfoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WikiScreen screen = new WikiScreen(activity);
                screen.setStartPage("bank/map_packs");
                activity.pushScreen(screen);
            }
        });

        // Data is fetched only after the layout exists, because the response handlers look views
        // up by id.
        reload();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean allowsBack() {
        // The base class returns false here.
        return true;
    }

    /**
     * Passes null as the second argument to addSubscription. The response's Result flag chooses
     * between a success toast and a failure toast.
     */
    public void purchaseOffer(final MatchCounts wd) {
        GameApi.addSubscription(wd, null, new Sink() {
            @Override
            public void accept(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject data) {
                int resId;
                boolean result = data.optBoolean("Result");
                if (result) {
                    resId = GameResourceIds.purchaseSucceeded;
                } else {
                    resId = GameResourceIds.purchaseFailed;
                }
                Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
                // Only a successful purchase redraws the screen; refresh calls display, which
                // inflates the layout again and reloads from the server.
                if (result) {
                    refresh();
                }
            }
        }, this);
    }

    public void reload() {
        // self is needed because this inside the anonymous Sink refers to the Sink, not to the
        // screen.
        final BankScreen self = this;
        GameApi.getBankData(new Sink() {
            @Override
            public void accept(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject values) {
                // Bank data is applied before the map packs are parsed and drawn, and all of it is
                // in place before the pending action runs below.
                applyBankData(values.optJSONObject("Data"));
                parsePacks(values.optJSONArray("MapPacks"));
                renderMapPacks();

                // The Avatar value is stored in the shared AppState.apiUrl, and the avatar view is
                // invalidated so that it redraws.
                AppState.apiUrl = values.optString("Avatar");
                activity.findViewById(ResourceIds2.avatarView).invalidate();
                self.runPendingAction();
            }
        }, this);
    }
}
