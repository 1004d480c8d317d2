/*
 * Drives the new-game setup screen: display() inflates the layout, looks up and binds every
 * widget, and writes saved values back when the screen is shown again. Map and opponent choices
 * come from popups and are kept in selectedMap and selectedPlayer, and picking either moves the
 * type spinner off position 0. The type spinner's position decides ranking and the any-side flag,
 * and at position 0 it clears both choices. The start button sends the collected values to
 * GameApi.createGame and, on success, leaves for CurrentGamesScreen. The SetupState snapshot and
 * pendingPopup are what carry over when display() runs again.
 */
package app.screens;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.AttrIds;
import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSetupScreen extends BaseScreen {

    /**
     * Snapshot of widget values that saveState takes from the outgoing views and restoreState
     * writes back after re-inflation. sideIndex holds the type spinner position and typeIndex
     * holds the side spinner position; both methods use the same pairing, so values round-trip.
     */
    private class SetupState {
        public boolean isBot;
        public String name;
        public int sideIndex;
        public int typeIndex;
    }

    private SetupState state = new SetupState();
    private TextView mapLabel;
    private MapInfo selectedMap;
    private View mapButton;
    private TextView playerLabel;
    private UserProfile selectedPlayer;
    private Spinner typeSpinner;
    private Spinner sideSpinner;
    private ArrayAdapter sideAdapter;
    private ArrayAdapter anySideAdapter;
    /**
     * A player popup that was dismissed while confirmed; display() shows it again at (0, 0) after
     * binding, then clears it so it appears only once.
     */
    private PlayerPickerPopup pendingPopup;
    private EditText nameInput;
    /**
     * Registered with the activity as a touch callback whenever the name field is touched, and
     * removed again in onPause.
     */
    private Runnable hideKeyboardTask;
    private View playerButton;
    private CheckBox botCheck;

    public GameSetupScreen(MainActivity activity) {
        super(activity);

        // Built here, in the constructor, so the adapters exist before any display() call.
        // anySideAdapter below repeats these three entries after one extra leading entry.
        sideAdapter = new ArrayAdapter(
                activity,
                android.R.layout.simple_spinner_item,
                new String[] {
                        "\u041d\u0435\u043a\u0440\u043e\u043c\u043e\u043d\u0433\u0435\u0440\u044b",
                        "\u041f\u0441\u0438\u0431\u043e\u0440\u0433\u0438",
                        "\u0410\u0442\u043b\u0430\u043d\u0442\u044b" });

        anySideAdapter = new ArrayAdapter(
                activity,
                android.R.layout.simple_spinner_item,
                new String[] {
                        "\u041b\u044e\u0431\u0430\u044f",
                        "\u041d\u0435\u043a\u0440\u043e\u043c\u043e\u043d\u0433\u0435\u0440\u044b",
                        "\u041f\u0441\u0438\u0431\u043e\u0440\u0433\u0438",
                        "\u0410\u0442\u043b\u0430\u043d\u0442\u044b" });
    }

    /**
     * Requires display() to have already looked up the new views, since every field used here is
     * reassigned there. The type spinner is restored before setSelectedMap and setSelectedPlayer
     * run, so their position-0 check sees the restored type.
     */
    private void restoreState() {
        nameInput.setText(state.name);
        botCheck.setChecked(state.isBot);
        typeSpinner.setSelection(state.sideIndex);
        sideSpinner.setSelection(state.typeIndex);
        if (selectedMap != null)
            setSelectedMap(selectedMap);
        if (selectedPlayer != null)
            setSelectedPlayer(selectedPlayer);
        updateVisibility();
    }

    /**
     * Reads the views that the fields still point at. display() calls this before the bind methods
     * reassign nameInput, botCheck and the spinners.
     */
    private void saveState() {
        state.name = nameInput.getText().toString();
        state.isBot = botCheck.isChecked();
        state.sideIndex = typeSpinner.getSelectedItemPosition();
        state.typeIndex = sideSpinner.getSelectedItemPosition();
    }

    /**
     * Multiplies each colour channel by 123/255, about 0.48; for example a white pixel (255)
     * becomes 123, so icons are roughly halved in brightness.
     */
    private void tintIcon(ImageView icon) {
        int tintColor = Color.rgb(123, 123, 123);
        icon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A null map shows the mapNone string. A non-null map while the type spinner is at position 0
     * forces position 2, because the position-0 listener would clear the map and the player.
     */
    private void setSelectedMap(MapInfo map) {
        selectedMap = map;
        String label;
        if (map != null)
            label = map.name;
        else
            label = activity.getString(GameResourceIds.mapNone);
        mapLabel.setText(label);
        if (selectedMap != null) {
            if (typeSpinner.getSelectedItemPosition() == 0) {
                typeSpinner.setSelection(2);
            }
        }
    }

    /**
     * The separate side button calls performClick on the spinner, so tapping it opens the same
     * dropdown.
     */
    private void setupSideSpinner(final Spinner spinner) {
        String[] sides = activity.getResources().getStringArray(AttrIds.sideNames);

        setupSpinner(spinner, sides, activity, LayoutIds.layoutSpinnerItem, LayoutIds.layoutSpinnerDropdown);

        activity.findViewById(ResourceIds2.sideSpinnerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });
    }

    private void setupTypeSpinner(final Spinner spinner) {
        String[] types = activity.getResources().getStringArray(AttrIds.gameTypes);

        setupSpinner(spinner, types, activity, LayoutIds.layoutSpinnerItem, LayoutIds.layoutSpinnerDropdown);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
                // Reads the spinner's position rather than the callback argument i. Positions 0
                // and 1 both set handled, but only position 0 resets the map and player fields and
                // their labels; other positions leave them unchanged.
                int position = spinner.getSelectedItemPosition();
                boolean handled = false;
                switch (position) {
                    case 0:
                    case 1: {
                        handled = true;
                        break;
                    }
                }
                if (position == 0 && handled) {
                    selectedMap = null;

                    mapLabel.setText(GameResourceIds.mapNone);
                    selectedPlayer = null;

                    playerLabel.setText(GameResourceIds.playerNone);
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {

            }
        });

        activity.findViewById(ResourceIds2.typeSpinnerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });
    }

    /**
     * Delegates with null fonts, so the typefaces from the layouts are kept. x is the item layout
     * and y is the dropdown layout.
     */
    public static void setupSpinner(Spinner spinner, String[] items, final MainActivity activity0, final int x, final int y) {
        setupSpinnerAdapter(spinner, items, activity0, x, y, null, null);
    }

    /**
     * Wraps the items in an adapter bound to this spinner. The selected dropdown row is drawn bold
     * with opaque ARGB colour 0xfff7d5a7, and the other rows use normalFont when one is given. The
     * dropdown list gets a black divider.
     */
    public static void setupSpinnerAdapter(Spinner spinner, String[] items, final MainActivity activity0,
                                           final int x,
                                           final int y, final Typeface normalFont, final Typeface boldFont) {
        final Spinner boundSpinner = spinner;
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                activity0,
                x,
                items) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup tag) {
                // Passes null instead of convertView, so each dropdown row is inflated fresh. The
                // non-selected branch never resets the colour or bold style, so a recycled row
                // from the selected position would keep them.
                View dropView = super.getDropDownView(position, null, tag);

                if (position == boundSpinner.getSelectedItemPosition()) {
                    TextView selectedView = (TextView) dropView;
                    if (boldFont != null)
                        selectedView.setTypeface(boldFont);
                    else
                        selectedView.setTypeface(selectedView.getTypeface(), Typeface.BOLD);
                    selectedView.setTextColor(0xfff7d5a7);
                } else if (normalFont != null){
                    TextView v = ((TextView) dropView);
                    v.setTypeface(normalFont);
                }

                // Only a ListView parent, the dropdown list, gets the divider. The divider is set
                // again every time a row is requested.
                if(tag instanceof ListView){
                    ListView listView = (ListView) tag;
                    ColorDrawable divColor = new ColorDrawable(Color.BLACK);
                    listView.setDivider(divColor);
                }
                return dropView;
            }

            @Override
            public View getView(int positionx, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(positionx, convertView, parent);
                if (normalFont != null)
                    textView.setTypeface(normalFont);
                return textView;
            }
        };
        adapter.setDropDownViewResource(y);

        spinner.setAdapter(adapter);
    }

    @Override
    public void display(boolean returning) {
        if (returning)
            saveState();

        activity.setContentView(LayoutIds.layoutGameSetup);

        typeSpinner = (Spinner)activity.findViewById(ResourceIds2.typeSpinner);
        setupTypeSpinner(typeSpinner);

        mapLabel = (TextView)activity.findViewById(ResourceIds2.mapLabel);
        playerLabel = (TextView)activity.findViewById(ResourceIds2.playerLabel);
        sideSpinner = (Spinner)activity.findViewById(ResourceIds2.sideSpinner);
        setupSideSpinner(sideSpinner);
        bindCheckBox();
        bindStartButton();
        bindMapButton();
        bindPlayerButton();

        bindBackButton();

        tintIcons();

        bindNameField();

        if (returning)
            restoreState();

        if (pendingPopup != null) {
            pendingPopup.showAt(0, 0);
            pendingPopup = null;
        }
    }

    @Override
    public void onPause() {
        // Keeps the activity from invoking the hide-keyboard task after this screen has paused.
        activity.clearTouchCallback(hideKeyboardTask);
    }

    @Override
    public void onResume() {

    }

    public void bindBackButton() {
        activity.findViewById(ResourceIds2.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.popScreens(1);
            }
        });
    }

    public void bindStartButton() {
        ((Button)activity.findViewById(ResourceIds2.startButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions 0 and 1 are ranked and every other position is unranked; only position
                // 0 sets anySide. For example, position 1 gives isRanked true and anySide false.
                int position = typeSpinner.getSelectedItemPosition();
                boolean isRanked;
                switch(position) {
                    case 0:
                    case 1: {
                        isRanked = true;
                        break;
                    }
                    case 2: {
                        isRanked = false;
                        break;
                    }
                    case 3:
                    case 4:
                    case 5:
                    default:
                            isRanked = false;
                }
                boolean anySide = position == 0;
                boolean isBot = botCheck.isChecked();

                int sidePos = sideSpinner.getSelectedItemPosition();
                // Nothing is sent unless there is an opponent, position 0 or a bot game, so a
                // click without any of these does nothing. A missing map or player is sent as an
                // empty string.
                if (selectedPlayer != null || anySide || isBot) {
                    GameApi.createGame(
                            selectedMap != null ? selectedMap.name : "",
                            2,
                            selectedPlayer != null ? selectedPlayer.name : "",
                            2,
                            nameInput.getText().toString(),
                            isRanked,
                            anySide,
                            new Sink() {
                        @Override
                        public void accept (Object result) {
                            onResponse((JSONObject) result);
                        }

                        // This callback runs when createGame's Sink receives its result, with that
                        // result cast to JSONObject.
                        public void onResponse (JSONObject jsonObject) {
                            String error = null;
                            // On an error, the error dialog is shown and the screen stays, with or
                            // without ErrorMessage.
                            if (jsonObject.has("Error")) {
                                try {
                                   error = jsonObject.getString("ErrorMessage");
                                   GameApi.showError(error);
                                    return;
                                } catch (JSONException exc) {
                                    exc.printStackTrace();
                                    GameApi.showError(jsonObject.optString("Error"));
                                    return;
                                }
                            }

                            // If the screen underneath is already CurrentGamesScreen, this screen
                            // is popped back to it. Otherwise this screen is replaced by a new
                            // CurrentGamesScreen.
                            BaseScreen previous = activity.getPreviousScreen();
                            if (previous != null && previous instanceof CurrentGamesScreen) {
                                activity.popScreens(1);
                            } else {
                                activity.popScreen();
                                CurrentGamesScreen screen = new CurrentGamesScreen(activity);
                                activity.pushScreen(screen);
                            }
                        }
                    }, GameSetupScreen.this, isBot, sidePos);
                }
            }
        });
    }

    /**
     * The touch listener reads hideKeyboardTask only when a touch happens, and by then the task
     * has been created below. It returns false, so the EditText still handles the touch itself.
     */
    public void bindNameField() {
        nameInput = (EditText)activity.findViewById(ResourceIds2.nameInput);

        nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                activity.setTouchCallback(hideKeyboardTask);
                nameInput.setFocusableInTouchMode(true);
                nameInput.setCursorVisible(true);

                return false;
            }
        });
        hideKeyboardTask = new Runnable() {
            @Override
            public void run() {
                activity.hideKeyboard(nameInput);
                nameInput.setCursorVisible(false);
            }
        };
    }

    /**
     * Checking the box forces type position 2 before refreshing visibility. Unchecking leaves the
     * type as it is.
     */
    public void bindCheckBox() {
        botCheck = (CheckBox)activity.findViewById(ResourceIds2.botCheck);

        botCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (botCheck.isChecked())
                    typeSpinner.setSelection(2);
                updateVisibility();
            }
        });
    }

    /**
     * Each click builds a new popup. On dismiss its selection is applied even when it is null,
     * which resets the label to mapNone.
     */
    public void bindMapButton() {
        mapButton= activity.findViewById(ResourceIds2.mapButton);

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MapListPopup popup = new MapListPopup(activity, GameSetupScreen.this);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        MapInfo map = popup.getSelectedMap();
                        setSelectedMap(map);
                    }
                });
                popup.showAtPosition(0, 0);
            }
        });
    }

    public void tintIcons() {
        tintIcon((ImageView)activity.findViewById(ResourceIds2.firstTintedIcon));
        tintIcon((ImageView)activity.findViewById(ResourceIds2.secondTintedIcon));
        tintIcon((ImageView)activity.findViewById(ResourceIds2.thirdTintedIcon));
        tintIcon((ImageView)activity.findViewById(ResourceIds2.fourthTintedIcon));
    }

    /**
     * A popup dismissed in the confirmed state is kept in pendingPopup without applying its
     * selection, and display() shows it again. Any other dismissal applies the selection, which
     * may be null.
     */
    public void bindPlayerButton() {
        playerButton= activity.findViewById(ResourceIds2.playerButton);

        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final PlayerPickerPopup popup = new PlayerPickerPopup(activity, GameSetupScreen.this, false);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (popup.isConfirmed()) {
                            pendingPopup = popup;
                            return;
                        }

                        UserProfile player = popup.getSelectedPlayer();
                        setSelectedPlayer(player);
                    }
                });
                popup.setFriendsOnly(false);
                popup.showAt(0, 0);
            }
        });
    }

    /**
     * Mirrors setSelectedMap: a null player shows playerNone, and a non-null player moves type
     * position 0 to 2.
     */
    public void setSelectedPlayer(UserProfile player) {
        selectedPlayer = player;
        String label;
        if (player != null)
            label = player.name;
        else
            label = activity.getString(GameResourceIds.playerNone);
        playerLabel.setText(label);
        if (selectedPlayer != null) {
            if (typeSpinner.getSelectedItemPosition() == 0) {

                typeSpinner.setSelection(2);
            }
        }
    }

    public void updateVisibility() {
        // isBot is applied to the player label, player button, player row and header, and notBot
        // only to the bot row. For example, when checked, the four player views become GONE and
        // the bot row becomes VISIBLE.
        boolean isChecked = botCheck.isChecked();
        // Checking bot hides the player picker and shows the bot row.
        int isBot = isChecked ? View.GONE : View.VISIBLE;
        int notBot = isChecked ? View.VISIBLE : View.GONE;
        activity.findViewById(ResourceIds2.playerLabel).setVisibility(isBot);
        activity.findViewById(ResourceIds2.playerButton).setVisibility(isBot);
        activity.findViewById(ResourceIds2.botOnlyRow).setVisibility(notBot);
        activity.findViewById(ResourceIds2.playerOnlyRow).setVisibility(isBot);
        activity.findViewById(ResourceIds2.playerOnlyHeader).setVisibility(isBot);
    }
}
