package app.screens;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.online.strategium.MainActivity;
import com.online.strategium.UI.CheckInfoTextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import app.api.AttrIds;
import app.api.BitmapUtils;
import app.api.Bounds;
import app.api.ColorIds;
import app.api.DimenIds;
import app.api.GameApi;
import app.api.AppState;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.PathData;
import app.api.ResourceIds;
import app.api.ResultEntry;
import app.api.Sink;
import app.api.ViewIds;
import app.ui.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

public class BetInfoPage extends BaseScreen {

    /**
     * Game whose bet data, bet results and bets this screen requests from GameApi. It must be set
     * through setGameId before display runs, because display sends it in its first request.
     */
    private int gameId;
    private TextView coinsView;
    private EditText amountInput;
    private Spinner typeSpinner;
    private TextView potentialWinView;

    /**
     * Stays null until the getBetData reply is parsed. After that, parseBetData replaces it with a
     * fresh object on each reply, and the table builders read only this object.
     */
    private PathData betData;
    /**
     * Holds the timestamp of the newest potential-win request. Replies that echo a different
     * RequestId are ignored, so only the answer for the latest input is shown.
     */
    private long lastRequestId;

    public BetInfoPage(MainActivity activity) {
        super(activity);
    }

    /**
     * Copies one session's four decimal amounts into the Bounds fields named here, and copies the
     * integer State into dimension. The table builders later read these values back per column
     * through getMin and getMax.
     */
    private Bounds parseSession(JSONObject json) {
        Bounds item = new Bounds();
        item.maxX = optDecimal(json, "Stake1");
        item.maxY = optDecimal(json, "Stake2");
        item.minX = optDecimal(json, "Winner1");
        item.minY = optDecimal(json, "Winner2");
        item.dimension = json.optInt("State");
        return item;
    }

    /**
     * If the reply has no Sessions array, the empty list made by parseBetData is kept, and the
     * session tables get only their header, totals and winner rows.
     */
    private void parseSessions(JSONObject json) {
        JSONArray array = json.optJSONArray("Sessions");

        if (array == null)
            return;

        // Starts a new list so that a second call does not append to the sessions of a previous
        // reply.
        betData.items = new ArrayList<Bounds>();

        for (int i = 0, count = array.length(); i < count; ++i) {
            JSONObject entry = array.optJSONObject(i);
            Bounds item = parseSession(entry);

            betData.items.add(item);
        }
    }

    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Returns view ids from a shared counter in the range 1 to 0x00ffffff. The compare-and-set
     * retry loop keeps two callers from getting the same value.
     */
    public static int nextViewId() {
        for (;;) {
            final int result = nextId.get();

            int newValue = result + 1;

            // If the counter currently holds 0x00ffffff, that value is returned and 1 is stored,
            // so the next id starts the range again instead of growing.
            if (newValue > 0x00ffffff)
                newValue = 1; // wrap around

            if (nextId.compareAndSet(result, newValue))
                return result;
        }
    }

    /**
     * Orders result entries by payout from high to low, and then by stake from low to high. For
     * example, payouts 5 and 3 put the 5 first; two payouts of 5 with stakes 2 and 4 put stake 2
     * first.
     */
    private class EntryComparator implements Comparator {
        public int compareEntries(ResultEntry e1, ResultEntry e2) {
            // The arguments are reversed here, which is what gives the descending payout order.
            int payoutCompare = e2.payout.compareTo(e1.payout);

            if (payoutCompare == 0)
                return e1.stake.compareTo(e2.stake);

            return payoutCompare;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEntries((ResultEntry)lhs, (ResultEntry)rhs);
        }
    };

    /**
     * Reads the value as a string and turns it into an exact BigDecimal. This keeps the server's
     * decimal digits, such as 1.50, instead of rounding them through a double.
     */
    private BigDecimal optDecimal(JSONObject json, String key) {
        String value = json.optString(key);
        return new BigDecimal(value);
    }

    private String[] optStringArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        String[] result = new String[array.length()];

        for (int i = 0; i < result.length; ++i)
            result[i] = array.optString(i);

        return result;
    }

    /**
     * Maps a result code to a localized message. Any code at or beyond the array length falls back
     * to the last message. With three messages, code 7 shows messages[2].
     */
    private String getResultName(int value) {
        String messages[] = activity.getResources().getStringArray(AttrIds.betResultMessages);
        return messages[value >= messages.length ? messages.length - 1 : value];
    }

    /**
     * Builds a new PathData from the BetData object. Both lists start empty, so a reply that lacks
     * Sessions or Results still leaves the table builders something to iterate.
     */
    private void parseBetData(JSONObject json) {
        betData = new PathData();
        betData.entries = new ArrayList<ArrayList<ResultEntry>>();
        betData.items = new ArrayList<Bounds>();

        betData.distance = optDecimal(json, "Coins");
        // GameId and UserId are stored into the count and size fields as they stand, and the
        // display code never reads them back.
        betData.count = json.optInt("GameId");
        betData.size = json.optInt("UserId");
        // Player labels drive the session column count, the bet type spinner items and the column
        // index passed to the session builders.
        betData.labels = optStringArray(json, "Players");
        betData.index = json.optInt("WinnerIndex");

        parseSessions(json);
        parseResults(json);
    }

    /**
     * Turns one results object into entries. Each key becomes the entry name, and its m_Item1 and
     * m_Item2 values become the stake and payout.
     */
    private ArrayList<ResultEntry> parseResultList(JSONObject json) {
        ArrayList<ResultEntry> items = new ArrayList<ResultEntry>();

        Iterator<String> it = json.keys();

        while (it.hasNext()) {
            String key = it.next();
            JSONObject value = json.optJSONObject(key);

            BigDecimal stake = optDecimal(value, "m_Item1");
            BigDecimal payout = optDecimal(value, "m_Item2");

            items.add(new ResultEntry(stake, payout, key));
        }

        // JSON key order is not something to rely on, so sorting with EntryComparator gives a
        // fixed display order of highest payout first.
        Collections.sort(items, new EntryComparator());
        return items;
    }

    /**
     * Parses one sorted entry list per Results element, in array order. The session code looks a
     * list up by the same column index it uses for the player labels.
     */
    private void parseResults(JSONObject json) {
        JSONArray array = json.optJSONArray("Results");

        if (array == null)
            return;

        betData.entries = new ArrayList<ArrayList<ResultEntry>>(array.length());

        for (int i = 0, count = array.length(); i < count; ++i) {
            JSONObject entry = array.optJSONObject(i);
            ArrayList<ResultEntry> items = parseResultList(entry);

            betData.entries.add(items);
        }
    }

    private TableLayout createTable() {
        return (TableLayout)activity.getLayoutInflater().inflate(
                LayoutIds.tableLayout,
                null);
    }

    /**
     * Builds one player's table in this order: a header with the player label, column titles, a
     * blank row, one row per session numbered from 1, a totals row, a divider, and finally that
     * player's own potential win.
     */
    private TableLayout buildSessionTable(final int column) {
        TableLayout table = createTable();

        int cellHeight = activity.getResources().getDimensionPixelSize(DimenIds.cellHeight);
        int cellMargin = activity.getResources().getDimensionPixelSize(DimenIds.cellMargin);

        final Resources c = activity.getResources();
        final int headerColor = c.getColor(ColorIds.headerText);
        final int textColor = c.getColor(ColorIds.highlightText);

        // The header row uses the tableHeader background. Cell 0, the fixed label, keeps the
        // header color, while cell 1, the player's name, is drawn larger, bold and in the
        // highlight color.
        addCells(table,
                new TextBinder() {
                    @Override
                    public void bindText(TextView view, int index) {
                        if (index == 0) {
                            view.setTextColor(headerColor);
                            return;
                        }

                        view.setTextColor(textColor);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getDimensionPixelSize(DimenIds.valueTextSize));
                        view.setTypeface(activity.getBoldCondensedTypeface());
                    }
                },
                ResourceIds.tableHeader,
                false,
                WRAP_CONTENT,
                cellMargin,
                activity.getString(GameResourceIds.playerLabel), betData.labels[column]);

        addColoredRow(table, ColorIds.columnTitle, cellMargin, activity.getString(GameResourceIds.numberLabel), activity.getString(GameResourceIds.totalLabel), activity.getString(GameResourceIds.winnerLabel));
        addPlainRow(table, ColorIds.rowText, "");

        // Rows are numbered from 1 for display, so the session at list index 0 appears as "1".
        for (int i = 0; i < betData.items.size(); ++i) {
            addColoredRow(
                    table,
                    ColorIds.rowText,
                    cellMargin,
                    Integer.toString(i + 1), betData.items.get(i).getMin(column).toString(), betData.items.get(i).getMax(column).toString());
        }

        addTotalsRow(table, column);
        addDivider(table);

        addWinnerRow(table, column);

        return table;
    }

    /**
     * Searches for the entry whose name matches exactly. If none is found, it returns a new
     * zero-stake, zero-payout entry under that name, so callers always get a non-null entry and
     * can show 0.
     */
    private ResultEntry findEntry(ArrayList<ResultEntry> items, String name) {
        ResultEntry result = new ResultEntry(new BigDecimal(0), new BigDecimal(0), name);

        for (int i = 0, count = items.size(); i < count; ++i) {
            ResultEntry entry = items.get(i);

            if (entry.name.equals(name))
                return entry;
        }

        return result;
    }

    /**
     * Shows the logged-in user's payout for this column. The row is left out when Results has no
     * list at this index.
     */
    private void addWinnerRow(TableLayout table, int index) {
        if (index >= betData.entries.size())
            return;

        ArrayList<ResultEntry> entries = betData.entries.get(index);
        int cellMargin = activity.getResources().getDimensionPixelSize(DimenIds.cellMargin);
        ResultEntry entry = findEntry(entries, AppState.login);

        final Resources c = activity.getResources();
        final int textColor = c.getColor(ColorIds.headerText);

        addStyledRow(
                table,
                new TextBinder() {
                    @Override
                    public void bindText(TextView view, int index) {
                        view.setTextColor(textColor);

                        // Cell 0 is the label and keeps the header color. Cells from index 1 hold
                        // the amount, which is made larger, bold and highlighted.
                        if (index >= 1) {
                            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getDimensionPixelSize(DimenIds.valueTextSize));
                            view.setTypeface(activity.getBoldCondensedTypeface());
                            view.setTextColor(c.getColor(ColorIds.highlightText));
                        }
                    }
                },
                cellMargin,
                activity.getString(GameResourceIds.potentialWinLabel),
                entry.payout.toString());
    }

    /**
     * Adds up each session's getMin and getMax values for the column with BigDecimal. The sums
     * keep their decimal scale; for example, sessions 1.5 and 2 give 3.5, and the two sums fill
     * the last two cells of the row.
     */
    private void addTotalsRow(TableLayout table, int index) {
        BigDecimal totalStake = new BigDecimal(0);
        BigDecimal totalPayout = new BigDecimal(0);

        for (int i = 0; i < betData.items.size(); ++i) {
            Bounds s = betData.items.get(i);
            totalStake = totalStake.add(s.getMin(index));
            totalPayout = totalPayout.add(s.getMax(index));
        }

        int cellMargin = activity.getResources().getDimensionPixelSize(DimenIds.cellMargin);
        addColoredRow(table, ColorIds.rowText, cellMargin, activity.getString(GameResourceIds.totalLabel), totalStake.toString(), totalPayout.toString());
    }

    /**
     * Adds a 4-pixel separator line that spans five columns. Its left edge lines up with the cell
     * margin, and it has fixed 10-pixel gaps on its other sides.
     */
    private void addDivider(TableLayout table) {
        LinearLayout.LayoutParams rowLayoutParams =
                new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);

        TableRow row = new TableRow(activity);
        row.setLayoutParams(rowLayoutParams);

        TableRow.LayoutParams params =
                new TableRow.LayoutParams(FILL_PARENT, 4, 0);

        int margin = activity.getResources().getDimensionPixelSize(DimenIds.cellMargin);
        params.topMargin = 10;
        params.bottomMargin = 10;
        params.rightMargin = 10;
        params.leftMargin = margin;
        params.span = 5;

        View separator = new View(activity);

        separator.setBackgroundResource(ResourceIds.divider);
        separator.setLayoutParams(params);
        row.addView(separator);
        table.addView(row);
    }

    /**
     * Adds an empty view along the parent's orientation. A size of 0 with weight 0.5 on both sides
     * centers the content between them, while a fixed size with weight 0 gives a plain gap.
     */
    private void addSpacer(LinearLayout parent, int pixels, float weight) {
        LinearLayout.LayoutParams params;

        if (parent.getOrientation() == HORIZONTAL)
            params = new LinearLayout.LayoutParams(pixels, FILL_PARENT, weight);
        else
            params = new LinearLayout.LayoutParams(FILL_PARENT, pixels, weight);

        View separator = new View(activity);

        separator.setLayoutParams(params);
        parent.addView(separator);
    }

    /**
     * Wraps a horizontal row in a HorizontalScrollView that is centered below a 20dp top margin,
     * and attaches it to pagesLayout. It returns the inner row so callers can put tables into it.
     */
    private LinearLayout addScrollContainer(LinearLayout pagesLayout) {
        final HorizontalScrollView scrollView = new HorizontalScrollView(activity);

        LinearLayout.LayoutParams scrollLayoutParams =
                new LinearLayout.LayoutParams(WRAP_CONTENT, FILL_PARENT);

        scrollLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        scrollLayoutParams.topMargin = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20,
                activity.getResources().getDisplayMetrics());
        scrollView.setLayoutParams(scrollLayoutParams);

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        LinearLayout scrollLayout = new LinearLayout(activity);
        scrollLayout.setOrientation(HORIZONTAL);
        scrollLayout.setLayoutParams(layoutParams);

        scrollView.addView(scrollLayout);
        pagesLayout.addView(scrollView);
        return scrollLayout;
    }

    /**
     * Used when Results holds exactly one list. The bet panel is hidden and that single result
     * table is centered between two half-weight spacers. With any other count this does nothing,
     * and addSessionTables handles the layout instead.
     */
    private void addSingleResult(LinearLayout pagesLayout) {
        if (betData.entries.size() != 1)
            return;

        activity.findViewById(ViewIds.betPanel).setVisibility(View.GONE);

        addSpacer(pagesLayout, 0, 0.5f);

        TableLayout table = buildResultTable(betData.entries.get(0));
        addScrollContainer(pagesLayout).addView(table);

        addSpacer(pagesLayout, 0, 0.5f);
    }

    /**
     * Builds one session table per player label. Between two half-weight spacers, they share one
     * scrolling row when pagesLayout is horizontal, and each gets its own scroll container when it
     * is vertical.
     */
    void addSessionTables(LinearLayout pagesLayout) {
        if (betData.entries.size() == 1)
            return;

        addSpacer(pagesLayout, 0, 0.5f);

        for (int i = 0; i < betData.labels.length; ++i) {
            TableLayout table = buildSessionTable(i);

            LinearLayout layout;

            // In horizontal mode the leading spacer is child 0. The first table creates the scroll
            // container at child 1, and later tables find a child count above 1 and reuse that
            // container's inner row.
            if (pagesLayout.getOrientation() != VERTICAL && pagesLayout.getChildCount() != 1) {
                HorizontalScrollView scrollView = (HorizontalScrollView)pagesLayout.getChildAt(1);
                layout = (LinearLayout)scrollView.getChildAt(0);
            } else {
                layout = addScrollContainer(pagesLayout);
            }

            // From the second table onward, a 20-pixel gap goes into the shared row when
            // horizontal, or into pagesLayout when vertical.
            if (i != 0) {
                addSpacer(
                        pagesLayout.getOrientation() == HORIZONTAL ? layout : pagesLayout,
                        20,
                        0);
            }

            layout.addView(table);
        }

        addSpacer(pagesLayout, 0, 0.5f);
    }

    /**
     * Loads the screen background image into the root layout. An IOException is printed and
     * otherwise ignored, so the screen still shows without the image.
     */
    private void copyAssets() {
        try {
            BitmapUtils.setViewBackground(activity, ViewIds.rootLayout, ResourceIds.screenBackground);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies default text settings first: 20dip, condensed and vertically centered. The binder
     * runs last, so it can override color, size or typeface for the cell at this index.
     */
    private TextView createCell(TextBinder binder, ViewGroup.LayoutParams params, int index, final String text) {
        TextView cell = new TextView(activity);
        cell.setLayoutParams(params);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setTypeface(activity.getCondensedTypeface());

        binder.bindText(cell, index);
        return cell;
    }

    /**
     * Builds a row whose cells all share one text color, given as a color resource id, with the
     * given left margin and no background.
     */
    private void addColoredRow(TableLayout table, int color, int margin, String... cells) {
        int headerColor = activity.getResources().getColor(color);

        addStyledRow(table, new TextColorApplier(headerColor), margin, cells);
    }

    /**
     * Adds a row with no margin or background. Callers pass one empty string to make a blank
     * spacing row.
     */
    private void addPlainRow(TableLayout table, int color, String... cells) {
        addRowCells(table, color, 0, false, WRAP_CONTENT, 0, cells);
    }

    private void addRowCells(TableLayout table, int textColor, int backColor, boolean internal, int height, int margin, String... cells) {
        int headerColor = activity.getResources().getColor(textColor);

        addCells(table, new TextColorApplier(headerColor), backColor, internal, height, margin, cells);
    }

    private void addStyledRow(TableLayout table, TextBinder binder, int margin, String... cells) {
        addCells(table, binder, 0, false, WRAP_CONTENT, margin, cells);
    }

    /**
     * Builds a single table row. Every cell gets the same 0.1 weight so the columns share the
     * width evenly, and a nonzero backColor is used as a background resource.
     */
    private void addCells(TableLayout table, TextBinder binder, int backColor, boolean internal, int height, int margin, String... cells) {
        final Resources c = activity.getResources();
        // The leader color is needed only when internal is true. The otherwise unused 0 saves a
        // resource lookup for rows without leaders.
        final int separatorColor = internal ? c.getColor(ColorIds.columnTitle) : 0;

        LinearLayout.LayoutParams tableLayoutParams =
                new LinearLayout.LayoutParams(
                        FILL_PARENT,
                        height);

        TableRow.LayoutParams params =
                new TableRow.LayoutParams(
                        WRAP_CONTENT,
                        height,
                        0.1f);

        params.leftMargin = margin;

        TableRow row = new TableRow(activity);
        row.setLayoutParams(tableLayoutParams);
        row.setPadding(0, 0, margin, 0);

        if (backColor != 0)
            row.setBackgroundResource(backColor);

        for (int i = 0; i < cells.length; ++i) {
            // Rows that are not internal, and the last cell of an internal row, are added as plain
            // text cells. All earlier cells of an internal row get a dotted leader after their
            // text.
            if (!internal || i == cells.length - 1) {
                row.addView(createCell(binder, params, i, cells[i]));
                continue;
            }

            TableRow.LayoutParams cellLayoutParams =
                    new TableRow.LayoutParams(
                            FILL_PARENT,
                            height,
                            0.1f);

            cellLayoutParams.leftMargin = margin;

            RelativeLayout cellLayout = new RelativeLayout(activity);

            cellLayout.setLayoutParams(cellLayoutParams);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            TextView cell = createCell(binder, layoutParams, i, cells[i]);
            // The leader is positioned RIGHT_OF and ALIGN_BASELINE to this cell, and those rules
            // need a view id, so each cell gets a fresh one from nextViewId.
            cell.setId(nextViewId());
            cellLayout.addView(cell);

            RelativeLayout.LayoutParams dotsLayoutParams =
                    new RelativeLayout.LayoutParams(
                            FILL_PARENT,
                            WRAP_CONTENT);

            dotsLayoutParams.addRule(RelativeLayout.RIGHT_OF, cell.getId());
            dotsLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, cell.getId());

            CheckInfoTextView dotsLabel = new CheckInfoTextView(activity);

            dotsLabel.setDotSeparator("");
            dotsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            dotsLabel.setTypeface(activity.getCondensedTypeface());
            dotsLabel.setLayoutParams(dotsLayoutParams);
            dotsLabel.setTextColor(separatorColor);
            dotsLabel.setText(" ");

            cellLayout.addView(dotsLabel);
            row.addView(cellLayout);
        }

        table.addView(row);
    }

    /**
     * Sends the typed amount and the selected spinner position as the bet. A non-null reply shows
     * the message for its ResultCode as a toast and then closes this screen; a null reply leaves
     * the screen open.
     */
    private void submitBet() {
        GameApi.placeBet(
                gameId,
                amountInput.getText().toString(),
                typeSpinner.getSelectedItemPosition(),
                new Sink() {
                    @Override
                    public void accept(Object data) {
                        handleResponse((JSONObject)data);
                    }

                    public void handleResponse(JSONObject json) {
                        if (json == null)
                            return;

                        int value = json.optInt("ResultCode");
                        String message = getResultName(value);

                        BitmapUtils.showToast(message, activity);
                        activity.popScreens(1);
                    }
                },
                this);
    }

    /**
     * Asks the server what the entered amount could win. The request id is refreshed before
     * anything else, so even clearing the field makes any reply still on its way for older text
     * count as stale.
     */
    private void updatePotentialWin(String value) {
        lastRequestId = System.currentTimeMillis();

        if (value.length() == 0) {
            potentialWinView.setVisibility(View.INVISIBLE);
            return;
        }

        // Any spinner choice other than the first sends the amount with a minus sign, so "25" is
        // sent as "-25".
        if (typeSpinner.getSelectedItemPosition() != 0)
            value = "-" + value;

        GameApi.getBetResult(
                gameId,
                lastRequestId,
                value,
                new Sink() {
                    @Override
                    public void accept(Object data) {
                        handleResponse((JSONObject)data);
                    }

                    public void handleResponse(JSONObject json) {
                        // A null reply hides the label. A reply whose RequestId is not the latest
                        // one is dropped without changing the label, because a newer request has
                        // replaced it.
                        if (json == null || json.optLong("RequestId") != lastRequestId) {
                            if (json == null)
                                potentialWinView.setVisibility(View.INVISIBLE);

                            return;
                        }

                        String label = activity.getString(GameResourceIds.potentialWinLabel);
                        String text = label + ": " + json.optString("PotentialWin");
                        potentialWinView.setText(text);
                        potentialWinView.setVisibility(View.VISIBLE);
                    }
                },
                this);
    }

    /**
     * Builds the single-result table: a title row with the header background and the cell height,
     * a blank row, the name, stake and payout titles, another blank row, and then one row with a
     * dotted leader per entry in sorted order.
     */
    private TableLayout buildResultTable(ArrayList<ResultEntry> entries) {
        TableLayout table = createTable();

        final Resources c = activity.getResources();

        int cellHeight = c.getDimensionPixelSize(DimenIds.cellHeight);
        int cellMargin = c.getDimensionPixelSize(DimenIds.cellMargin);

        addRowCells(table, ColorIds.headerText, ResourceIds.tableHeader, false, cellHeight, cellMargin, activity.getString(GameResourceIds.resultTitle));

        addPlainRow(table, ColorIds.rowText, "");

        addColoredRow(table, ColorIds.columnTitle, cellMargin, activity.getString(GameResourceIds.nameLabel), activity.getString(GameResourceIds.stakeLabel), activity.getString(GameResourceIds.payoutLabel));

        addPlainRow(table, ColorIds.rowText, "");

        for (int i = 0, count = entries.size(); i < count; ++i) {
            ResultEntry entry = entries.get(i);

            addRowCells(
                    table,
                    ColorIds.entryText,
                    0,
                    true,
                    WRAP_CONTENT,
                    cellMargin,
                    entry.name,
                    entry.stake.toString(), entry.payout.toString());
        }

        return table;
    }

    public void bindCloseButton() {
        activity.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popScreens(1);
            }
        });
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * Inflates the layout first, because every findViewById below depends on it. It then wires the
     * close, bet, amount and type controls and requests the bet data. The reply fills the coin
     * count, the spinner and either the session tables or the single result table.
     */
    @Override
    public void display(boolean changed) {
        activity.setContentView(LayoutIds.betInfoLayout);

        bindCloseButton();
        copyAssets();

        coinsView = (TextView)activity.findViewById(ViewIds.coinsText);

        activity.findViewById(ViewIds.betButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitBet();
                    }
                });

        amountInput = (EditText)activity.findViewById(ViewIds.amountInput);

        // Each edit to the amount starts a new potential-win request, and only the newest reply is
        // shown.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePotentialWin(s.toString());
            }
        });

        typeSpinner = (Spinner)activity.findViewById(ViewIds.typeSpinner);
        potentialWinView = (TextView)activity.findViewById(ViewIds.potentialWinText);

        // Changing the bet type changes the sign of the amount that is sent, so the potential win
        // is requested again for the current text.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                updatePotentialWin(amountInput.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        DialogUtils.applyTypeface(
                activity.getCondensedTypeface(), activity,
                ViewIds.titleLabel, ViewIds.coinsLabel, ViewIds.amountLabel, ViewIds.typeLabel);

        DialogUtils.applyTypeface(
                activity.getBoldCondensedTypeface(), activity,
                ViewIds.coinsText);

        GameApi.getBetData(
                gameId,
                new Sink() {
                    @Override
                    public void accept(Object data) {
                        handleResponse((JSONObject)data);
                    }

                    public void handleResponse(JSONObject json) {
                        if (json != null) {
                            json = json.optJSONObject("BetData");
                            if (json != null) {
                                parseBetData(json);
                                coinsView.setText(betData.distance.toString());
                                GameSetupScreen.setupSpinnerAdapter(
                                        typeSpinner,
                                        betData.labels,
                                        activity,
                                        LayoutIds.spinnerItemLayout,
                                        LayoutIds.spinnerDropdownLayout,
                                        activity.getCondensedTypeface(),
                                        activity.getBoldCondensedTypeface());

                                LinearLayout pagesLayout =
                                        (LinearLayout)activity.findViewById(ViewIds.pagesLayout);

                                // Only one of these two calls builds anything: the single result
                                // table when Results has exactly one list, and the session tables
                                // otherwise.
                                addSessionTables(pagesLayout);
                                addSingleResult(pagesLayout);
                            }
                        }

                        // Runs whether or not the reply held bet data, so a queued action is not
                        // left waiting when the request fails.
                        runPendingAction();
                    }
                },
                this);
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
}
