/*
 * Shows the maps of one map pack as a paged list with thumbnails, and the pack's own controls
 * above it. display sets the layout, then loadPack fills the title and action button, either from
 * a pack handed in through setPack or from a reply fetched by mapId. loadMaps then asks for the
 * current page and refills the MapAdapter. The adapter renders each MapInfo row and wires its
 * preview, info and remove buttons. Adding or removing a map, and changing the page, each end in
 * another loadMaps call, so the list always reflects the latest server reply. The static buyPack,
 * showMapPreview and toggleActive helpers take their activity or screen as arguments, so other
 * screens can call them too.
 */
package app.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import java.util.ArrayList;
import java.util.List;

import app.api.AttrIds;
import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.LayoutResourceIds;
import app.api.MapImageRenderer;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.ui.ChoiceMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapListScreen extends BaseScreen {

        private ListView listView;
        /**
         * Used as the pack id for both the pack request and the maps request while pack is null;
         * either setMapId or setPack must be called before display.
         */
        private int mapId;
        /**
         * Null until setPack is called or the pack reply arrives. loadMaps writes isLocked into it
         * whenever a maps reply carries Active.
         */
        MatchOptions pack;

        /**
         * Holds MapInfo items; each maps reply clears it and refills it.
         */
        protected ArrayAdapter adapter;


        @Override
        public boolean allowsBack() {
            return true;
        }


        /**
         * Static so it holds its screen explicitly; rows read the screen's activity for strings
         * and inflation, and its pack for the remove button.
         */
        static class MapAdapter extends ArrayAdapter {
            final MapListScreen screen;
            /**
             * Edge size passed to the map renderer for row thumbnails; the preview dialog renders
             * at twice this value.
             */
            final int thumbSize;

            MapAdapter(MapListScreen screen, Context context, int resource, List listRowSpinners, int thumbSize) {
                super(context, resource, listRowSpinners);
                this.screen = screen;
                this.thumbSize = thumbSize;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The spinner drop-down reuses the full map row, so both paths look the same.
                return getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) screen.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call and convertView is not used, so every bind
                // also re-renders the thumbnail below.
                View view = inflater.inflate(LayoutIds.mapItemLayout, parent, false);

                final MapInfo item = (MapInfo) getItem(position);

                String randomLabel;
                // isRandom selects the label, which is passed as the last format argument.
                if (item.isRandom)
                    randomLabel = screen.activity.getString(GameResourceIds.randomMapLabel);
                else
                    randomLabel = screen.activity.getString(GameResourceIds.fixedMapLabel);

                TextView textInfo = view.findViewById(ResourceIds2.textMapInfo);
                // Layouts that have textMapInfo show the info text inline. Layouts without it get
                // an info button instead, which builds the same text on click and shows it in a
                // dialog.
                if (textInfo != null) {
                    String text = screen.activity.getString(GameResourceIds.mapInfoFormat,
                            item.name,
                            item.width,
                            item.height,
                            item.moneyPerBase,
                            item.moneyStart,
                            item.totalBattles,
                            item.describeVictories(),
                            randomLabel
                    );
                    textInfo.setText(text);
                } else {
                    final View showInfoButton = view.findViewById(ResourceIds2.buttonInfo);
                    if (showInfoButton != null) {
                        showInfoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String text = screen.activity.getString(GameResourceIds.mapInfoFormat,
                                        item.name,
                                        item.width,
                                        item.height,
                                        item.moneyPerBase,
                                        item.moneyStart,
                                        item.totalBattles,
                                        item.describeVictories(),
                                        randomLabel
                                );
                                DialogHelper.showInfo(screen.activity, item.name, text, screen.activity.getString(GameResourceIds.okButton), null);
                            }
                        });
                    }
                }
                TextView textHeader = (TextView) view.findViewById(ResourceIds2.textMapHeader);
                textHeader.setText(item.name);

                ImageView imageView = (ImageView) view.findViewById(ResourceIds2.imageMap);
                // The row's MapInfo is stored on the image and on the preview button. The click
                // handler reads it back from the view rather than from the position.
                imageView.setTag(item);

                // Renders from mapData, the size in cells, and the initial bases and units, at
                // thumbSize.
                Bitmap bitmap = MapImageRenderer.renderMap(screen.activity, item.mapData, item.width, item.height, thumbSize, item.initialBases, item.initialUnits);

                imageView.setImageBitmap(bitmap);

                final View previewButton = view.findViewById(ResourceIds2.buttonPreview);
                previewButton.setTag(item);
                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MapInfo mapInfo = (MapInfo) v.getTag();
                        showMapPreview(screen.activity, mapInfo, thumbSize);
                    }
                });

                // Reads screen.pack at bind time, so whether the remove button shows depends on
                // whether the pack reply has already arrived.
                screen.bindRemoveButton(screen.pack, item, view);

                return view;
            }
        }

        /**
         * The remove button is wired only for bought packs; otherwise buttonAction keeps its
         * layout state. The maps' reply may come before the pack's; rows bound then get no remove
         * button until the list is loaded again.
         */
        final void bindRemoveButton(final MatchOptions pack, final MapInfo item, View view
        ) {
            if (pack != null && pack.isBought) {
                ImageView imageRemove = (ImageView) view.findViewById(ResourceIds2.buttonAction);
                imageRemove.setImageResource(ResourceIds.iconRemove);
                imageRemove.setVisibility(View.VISIBLE);
                imageRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The false flag asks the server to take the map out of the pack. The list
                        // is reloaded afterwards rather than edited locally.
                        GameApi.toggleMapInPack(pack.id, item.id, false, MapListScreen.this
                                , new Sink() {
                                    @Override
                                    public void accept(Object o) {
                                        handle((JSONObject) o);
                                    }

                                    public void handle(JSONObject response) {
                                        loadMaps();
                                    }
                                }
                        );

                    }
                });
            }
        }

        private void setupAdapter() {

            ArrayList listRowSpinners = new ArrayList();
            // Whatever ChoiceMenu.dpToPixels yields for 16 becomes the thumbnail size that is
            // shared by all rows.
            int thumbSize = (int) ChoiceMenu.dpToPixels(activity, 16);

            // simple_spinner_item only satisfies the ArrayAdapter constructor; getView always
            // inflates mapItemLayout.
            adapter = new MapAdapter(this, activity,
                    android.R.layout.simple_spinner_item, listRowSpinners, thumbSize);

            listView = (ListView) activity.findViewById(ResourceIds2.listItems);
            listView.setAdapter(adapter);
        }

        public MapListScreen(MainActivity activity) {
            super(activity);
        }

        private void loadMaps() {

            int packId;
            // The page of maps belongs to the pack once it is known, and otherwise to mapId.
            if (pack != null)
                packId = pack.id;
            else
                packId = mapId;

            // pageIndex comes from BaseScreen's paging state; onPageChanged calls back here after
            // the page moves.
            GameApi.getPackMaps(packId, pageIndex
                    , this
                    , new Sink() {
                        @Override
                        public void accept(Object o) {
                            handle((JSONObject) o);
                        }

                        public void handle(JSONObject response) {
                            try {

                                JSONArray maps = response.getJSONArray("Maps");

                                // The reply's Active flag updates both pack.isLocked and the
                                // checkbox, so the checkbox follows the server after each reload.
                                if (response.has("Active")) {
                                    pack.isLocked = response.optBoolean("Active");

                                    CheckBox checkActive = (CheckBox) activity.findViewById(ResourceIds2.checkActive);
                                    checkActive.setChecked(pack.isLocked);
                                }


                                int count = maps.length();

                                // The old rows are cleared before adding, so a reload replaces the
                                // page instead of appending to it.
                                adapter.clear();

                                for (int i = 0; i < count; i++) {
                                    JSONObject object = maps.getJSONObject(i);
                                    MapInfo item = new MapInfo(object);
                                    adapter.add(item);
                                }

                                adapter.notifyDataSetChanged();
                                listView.setSelectionAfterHeaderView();

                                // Hands the reply to BaseScreen's paging so its page index and
                                // count match what the server returned.
                                applyPaging(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after every reply, including one whose parsing threw, so a
                            // queued action still proceeds.
                            runPendingAction();
                        }

                    }
            );
        }

        private void showPackMenu(final MatchOptions pack) {


            // Lets the user pick a map to add. The choice is read only once the popup is
            // dismissed.
            final MapListPopup popup = new MapListPopup(activity, this);


            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {


                    // Null means the popup closed without a pick, and then no request is sent.
                    MapInfo map = popup.getSelectedMap();
                    if (map != null) {

                        // The true flag adds the picked map; the reload then shows it in the list.
                        GameApi.toggleMapInPack(pack.id, map.id, true, MapListScreen.this, new
                                Sink() {
                                    @Override
                                    public void accept(Object o) {
                                        handle((JSONObject) o);
                                    }

                                    public void handle(JSONObject message) {
                                        loadMaps();
                                    }
                                });

                    }
                }
            });
            popup.showAtPosition(0, 0);

        }

        /**
         * Sends a purchase request. The reply's Result code then picks a message from the
         * buyPackResults string array.
         */
        public static void buyPack(final MatchOptions pack, final MainActivity activity, BaseScreen screen, final Runnable onBought) {

            GameApi.buyMapPack(pack.id, screen, new Sink() {
                @Override
                public void accept(Object o) {
                    handle((JSONObject) o);
                }

                public void handle(JSONObject response) {

                    int result = response.optInt("Result");

                    String[] list = activity.getResources().getStringArray(AttrIds.buyPackResults);

                    // Codes outside the array fall back to index 0. For example, Result 7 with a
                    // five-entry array shows entry 0.
                    if (result < 0 || result >= list.length)
                        result = 0;

                    String text = list[result];

                    // Code 4 alone carries a Pack object; that case asks the user whether to open
                    // the pack, and any other code shows a toast.
                    if (result != 4) {
                        BitmapUtils.showToast(text, activity);
                    } else {

                        MatchOptions pack = BankScreen.parsePack(response.optJSONObject("Pack"));
                        confirmAndOpenPack(activity, list[result], pack);
                    }
                    // Runs for every result code, right after the toast or dialog call returns,
                    // without waiting for the dialog's answer.
                    if (onBought != null)
                        onBought.run();
                }
            });
        }

        private static void confirmAndOpenPack(final MainActivity activity, String message, final MatchOptions pack) {

            DialogHelper.showColoredDialog(activity, activity.getString(GameResourceIds.openPackTitle), message, "OK", "Cancel", new Sink() {
                @Override
                public void accept(Object o) {
                    handle((Boolean) o);
                }

                public void handle(Boolean value) {
                    if (value) {
                        // The new screen gets the parsed pack through setPack, so its loadPack
                        // binds directly and skips the pack request.
                        MapListScreen screen = new MapListScreen(activity);
                        screen.setPack(pack);
                        activity.pushScreen(screen);
                    }
                }
            });

        }

        private void loadPack() {

            // A pack from setPack is used as is; otherwise the pack is fetched by mapId and stored
            // before the UI is bound.
            if (pack != null)
                bindPackUi();
            else {
                GameApi.getMapPackData(mapId, MapListScreen.this, new Sink() {
                    @Override
                    public void accept(Object o) {
                        handle((JSONObject) o);
                    }

                    public void handle(JSONObject response) {
                        pack = BankScreen.parsePack(response.optJSONObject("Pack"));
                        bindPackUi();
                    }
                });
            }

        }

        private void bindPackUi() {

            TextView textTitle = (TextView) activity.findViewById(ResourceIds2.textTitle);
            textTitle.setText(pack.name);

            // Packs with hasAi get the active checkbox, and the manage button as well when bought.
            // Other packs get only a buy button on the same buttonAction view.
            if (pack.hasAi) {

                CheckBox checkActive = (CheckBox) activity.findViewById(ResourceIds2.checkActive);
                checkActive.setChecked(pack.isLocked);
                checkActive.setVisibility(View.VISIBLE);

                checkActive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkActive = (CheckBox) v;
                        toggleActive(pack, checkActive, MapListScreen.this);
                    }
                });


                if (pack.isBought) {

                    Button buttonManage = (Button) activity.findViewById(ResourceIds2.buttonAction);
                    buttonManage.setText(activity.getString(GameResourceIds.managePack));
                    buttonManage.setVisibility(View.VISIBLE);

                    buttonManage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPackMenu(pack);
                        }
                    });
                }

            } else {


                Button buttonBuy = (Button) activity.findViewById(ResourceIds2.buttonAction);
                // The buy label is formatted with pack.mapData.
                buttonBuy.setText(activity.getString(GameResourceIds.buyPackLabel, pack.mapData));
                buttonBuy.setVisibility(View.VISIBLE);

                buttonBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After any purchase reply, this screen is popped.
                        buyPack(pack, activity, MapListScreen.this, new Runnable() {
                            @Override
                            public void run() {
                                activity.popScreens(1);
                            }
                        });
                    }
                });
            }

        }

        public static void showMapPreview(MainActivity activity, MapInfo mapInfo, int thumbSize) {
            // Renders at twice the row thumbnail size so the enlarged image is sharper than the
            // row's.
            Bitmap previewBitmap = MapImageRenderer.renderMap(activity, mapInfo.mapData, mapInfo.width, mapInfo.height, thumbSize * 2, mapInfo.initialBases, mapInfo.initialUnits);

            View previewLayout = activity.getLayoutInflater().inflate(LayoutIds.previewLayout, null);

            ImageView imagePreview = (ImageView) previewLayout.findViewById(ResourceIds2.imageMap);
            imagePreview.setImageBitmap(previewBitmap);

            Resources resources = activity.getResources();

            // The image sits 40dp below the top of the preview layout.
            int topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    resources.getDisplayMetrics());

            Configuration configuration = activity.getResources().getConfiguration();
            int screenWidth = configuration.screenWidthDp;
            // 50dp of screen height is reserved, and the image must fit in what is left.
            int screenHeight = configuration.screenHeightDp - 50;

            // Fit the preview into the screen while keeping the bitmap's aspect ratio
            int imageWidth = screenWidth;
            // Fit by width first, then by height if needed. A 200x100 bitmap on a 400x(700-50)dp
            // screen gets 400x200. A 100x300 bitmap would need 1200dp of height, so it gets 650
            // high and 100*650/300 = 216 wide, the integer division dropping the fraction.
            int imageHeight = previewBitmap.getHeight() * imageWidth / previewBitmap.getWidth();

            if (imageHeight > screenHeight) {
                imageHeight = screenHeight;
                imageWidth = previewBitmap.getWidth() * imageHeight / previewBitmap.getHeight();
            }

            // The sizes above are in dp and are converted to pixels only here, for the layout
            // params.
            int previewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageWidth,
                    resources.getDisplayMetrics());
            int previewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageHeight,
                    resources.getDisplayMetrics());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            layoutParams.topMargin = topOffset;
            imagePreview.setLayoutParams(layoutParams);

            TextView textName = (TextView) previewLayout.findViewById(ResourceIds2.textMapName);
            textName.setText(mapInfo.name);

            final Dialog dialog = new Dialog(activity, LayoutResourceIds.dialogTheme);
            // Clears the dim flag, so the screen behind the dialog stays undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            previewLayout.findViewById(ResourceIds2.buttonClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            previewLayout.findViewById(ResourceIds2.closeBackground).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.setContentView(previewLayout);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The preview bitmap belongs to this dialog alone, so it is recycled once the
                    // dialog closes by either close view.
                    previewBitmap.recycle();
                }
            });
            dialog.show();
        }


        public static void toggleActive(final MatchOptions pack, final CheckBox checkActive, final BaseScreen screen) {
            // By the time the click handler runs, the click has already flipped the checkbox, so
            // this is the state the user asked for.
            boolean isChecked = checkActive.isChecked();
            GameApi.toggleMapPack(pack.id, isChecked, screen, new Sink() {
                @Override
                public void accept(Object o) {
                    handle((JSONObject) o);
                }

                public void handle(JSONObject message) {
                    final int result = message.optInt("Result");
                    // Result 1 syncs the checkbox to the server's Active value. Result 2 does the
                    // same and also shows a failure toast. Any other result leaves the checkbox as
                    // the user set it.
                    if (result == 1) {
                        checkActive.setChecked(message.optBoolean("Active"));
                    } else if (result == 2) {
                        checkActive.setChecked(message.optBoolean("Active"));
                        BitmapUtils.showToast(screen.activity.getString(GameResourceIds.toggleFailed), screen.activity);
                    }

                }
            });
        }

        @Override
        public void display(boolean isBack) {

            // The layout must be set first, because every later step looks up its views. loadPack
            // and loadMaps run in parallel, and the replies may arrive in either order.
            activity.setContentView(LayoutIds.mapListLayout);

            loadPack();

            setupPaging();
            setupAdapter();
            loadMaps();

            ScreenRefreshBackPanel refreshPanel = (ScreenRefreshBackPanel) activity.findViewById(ResourceIds2.refreshBackPanel);
            refreshPanel.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.popScreens(1);
                }
            });
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        protected void onPageChanged() {

            // Each page change reloads from the server; no pages are cached.
            loadMaps();
        }

        /**
         * Call before display to skip the pack request and bind the given pack at once.
         */
        public void setPack(MatchOptions pack) {
            this.pack = pack;
        }


        /**
         * Call before display when no pack object is at hand; the id then serves for both the pack
         * request and the maps request.
         */
        public void setMapId(int mapId) {
            this.mapId = mapId;
        }
    }
