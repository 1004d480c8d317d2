/*
 * Lets the player pick a map from a server list that is paged and searchable, inside a popup
 * window. showAtPosition displays the popup and triggers the first load. loadMaps fetches the
 * current page with the search text, replaces the adapter contents and updates page and pageCount
 * from the response, and the paging and search buttons change page before reloading. Tapping a row
 * stores it as the selected map and dismisses the popup; getSelectedMap returns it afterwards, or
 * null if the popup was closed another way. currentView is a scratch field reused while wiring
 * buttons.
 */
package app.screens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import java.util.ArrayList;

import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.LayoutResourceIds;
import app.api.MapImageRenderer;
import app.api.ResourceIds2;
import app.api.Sink;
import app.ui.ChoiceMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapListPopup extends PopupWindow {
    private MainActivity activity;
    /**
     * Zero-based page index. Set locally by the buttons, then overwritten by the server's reported
     * page after each load.
     */
    private int page;
    /**
     * Stays 0 until the first response arrives, so the next-page button does nothing before then.
     */
    private int pageCount;
    View contentView;
    private ListView mapList;
    private final EditText searchField;

    View currentView;

    protected ArrayAdapter adapter;
    private MapInfo selectedMap;

    private BaseScreen screen;

    public MapListPopup(final MainActivity activity, BaseScreen screen) {
        super(activity);

        this.activity = activity;
        this.screen = screen;

        initContentView(activity);

        currentView = contentView.findViewById(ResourceIds2.closeButton);
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        currentView = contentView.findViewById(ResourceIds2.cancelButton);
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With a WRAP_CONTENT window layout mode the content decides the size, so the explicit
        // 1-pixel width and height are not what gets displayed.
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(1);
        setWidth(1);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background lets outside touches and back presses dismiss the popup together
        // with setOutsideTouchable and setFocusable.
        setBackgroundDrawable(new BitmapDrawable());

        setupList();

        setupPaging();

        searchField = (EditText) contentView.findViewById(ResourceIds2.searchField);
        contentView.findViewById(ResourceIds2.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search always restarts at the first page and scrolls to the top.
                mapList.setSelection(0);
                page = 0;
                loadMaps();
            }
        });
    }

    private void setupList() {
        ArrayList<MapInfo> items = new ArrayList<MapInfo>();

        // 16 dp converted to pixels; it is the icon size for row thumbnails, and the enlarged
        // preview uses four times it.
        final int iconSize = (int) ChoiceMenu.dpToPixels(activity, 16);

        adapter = new ArrayAdapter<MapInfo>(activity, android.R.layout.simple_spinner_item, items) {
            // The drop-down rows reuse the normal row view.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh row is inflated on every call and convertView is ignored. Each row
                // therefore starts from its layout defaults, which is why bought maps need no code
                // to hide the buy views.
                view = layoutInflater.inflate(LayoutIds.mapListItem, parent, false);
                final MapInfo item = getItem(position);

                String force;
                if (item.isRandom) {
                    force = activity.getString(GameResourceIds.randomLabel);
                }
                else {
                    force = activity.getString(GameResourceIds.fixedLabel);
                }

                // The row layout decides the style. If it contains the force field, the details
                // are shown inline. Otherwise an info button, if present, opens a dialog with the
                // same details.
                if (view.findViewById(ResourceIds2.mapForceText) != null) {
                    bindMapView(view, item, force);
                }
                else {
                    final View infoButton = view.findViewById(ResourceIds2.mapInfoButton);
                    if (infoButton != null) {
                        final String finalForce = force;
                        infoButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                String message = activity.getString(GameResourceIds.mapInfoFormat,
                                        item.name, item.width, item.height, item.moneyPerBase,
                                        item.moneyStart, item.totalBattles, item.describeVictories(),
                                        finalForce);

                                // The details dialog gets its own layout with separate close and
                                // cancel buttons, both of which only close this dialog, not the
                                // popup.
                                final View contentView = activity.getLayoutInflater().inflate(LayoutIds.mapDetailsDialog, null);
                                final Dialog dialog = new Dialog(activity, LayoutResourceIds.dialogTheme);
                                TextView mapName = (TextView) contentView.findViewById(ResourceIds2.dialogMapName);
                                mapName.setText(item.name);

                                bindMapView(contentView, item, finalForce);

                                currentView = contentView.findViewById(ResourceIds2.closeButton);
                                currentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                currentView = contentView.findViewById(ResourceIds2.cancelButton);
                                currentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                // Removes the dimming so the popup stays visible behind the
                                // details dialog.
                                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                dialog.setContentView(contentView);
                                dialog.show();
                            }
                        });
                    }
                }

                TextView mapName = (TextView) view.findViewById(ResourceIds2.mapNameText);
                mapName.setText(item.name);

                ImageView map = (ImageView) view.findViewById(ResourceIds2.mapImage);
                // Tagging the image and overlay with the item lets the click handler read the map
                // from the clicked view.
                map.setTag(item);
                map.setImageBitmap(MapImageRenderer.renderMap(activity, item.mapData, item.width,
                        item.height, iconSize, item.initialBases, item.initialUnits));

                View overlay = view.findViewById(ResourceIds2.mapPreviewOverlay);
                overlay.setTag(item);
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MapInfo map = (MapInfo) v.getTag();
                        MapListScreen.showMapPreview(activity, map, iconSize * 4);
                    }
                });

                // Unbought maps show a mark and a buy button. The button dismisses the popup and
                // opens the map list screen at the map's parent pack.
                if (!item.isBought) {
                    view.findViewById(ResourceIds2.notBoughtMark).setVisibility(View.VISIBLE);
                    View buy = view.findViewById(ResourceIds2.buyButton);
                    buy.setVisibility(View.VISIBLE);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapListScreen mapListScreen = new MapListScreen(activity);
                            mapListScreen.setMapId(item.parentPack);
                            dismiss();
                            activity.pushScreen(mapListScreen);
                        }
                    });
                }

                return view;
            }
        };

        mapList = (ListView) contentView.findViewById(ResourceIds2.mapListView);
        mapList.setAdapter(adapter);
        mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                MapInfo map = (MapInfo)adapter.getItem(position);
                selectedMap = map;
                dismiss();
            }
        });
    }

    private void loadMaps() {
        GameApi.getMaps(true, true, page, searchField.getText().toString(), new Sink() {
            @Override
            public void accept(Object response) {
                parseMaps((JSONObject) response);
            }

            public void parseMaps(JSONObject response) {
                try {
                    // clear runs before parsing. If an entry fails to parse, the maps parsed so
                    // far stay listed and the page info is not updated.
                    JSONArray mapsJson = response.getJSONArray("Maps");
                    int count = mapsJson.length();
                    adapter.clear();
                    for (int i = 0; i < count; i++) {
                        JSONObject mapJson = mapsJson.getJSONObject(i);
                        MapInfo map = new MapInfo(mapJson);
                        adapter.add(map);
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls back to the first row after the contents are replaced.
                    mapList.setSelectionAfterHeaderView();

                    updatePageInfo(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, screen);
    }

    private void setupPaging() {
        View buttonPrev = contentView.findViewById(ResourceIds2.previousPageButton);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds keep page within 0..pageCount-1. For example, with pageCount 3, next
                // stops at page 2 and previous at page 0.
                if (page > 0) {
                    page--;
                    loadMaps();
                }
            }
        });

        View buttonNext = contentView.findViewById(ResourceIds2.nextPageButton);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page < pageCount - 1) {
                    page++;
                    loadMaps();
                }
            }
        });
    }

    private void updatePageInfo(JSONObject response) {
        // A missing key reads as 0. For example, Page 0 with PageCount 5 shows "1 / 5"; a response
        // with neither key shows "1 / 0".
        page = response.optInt("Page");
        pageCount = response.optInt("PageCount");

        TextView pageIndicator = (TextView) contentView.findViewById(ResourceIds2.pageIndicator);
        pageIndicator.setText(Integer.toString(page + 1) + " / " + pageCount);
    }

    /**
     * Must run before any lookup in contentView; the constructor calls it first.
     */
    public void initContentView(final MainActivity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(LayoutIds.mapPopup, null);
        setContentView(contentView);
    }

    public MapInfo getSelectedMap() {
        return selectedMap;
    }

    /**
     * The view must contain all six fields, because each lookup is cast and used without a null
     * check.
     */
    public void bindMapView(View view, MapInfo map, String force) {
        ((TextView)view.findViewById(ResourceIds2.mapSizeText)).setText(Integer.toString(map.width) + " x " + Integer.toString(map.height));
        ((TextView)view.findViewById(ResourceIds2.moneyPerBaseText)).setText(Integer.toString(map.moneyPerBase));
        ((TextView)view.findViewById(ResourceIds2.moneyStartText)).setText(Integer.toString(map.moneyStart));
        ((TextView)view.findViewById(ResourceIds2.totalBattlesText)).setText(Integer.toString(map.totalBattles));
        ((TextView)view.findViewById(ResourceIds2.victoriesText)).setText(map.describeVictories());
        ((TextView)view.findViewById(ResourceIds2.mapForceText)).setText(force);
    }

    /**
     * The x and y offsets are applied relative to the centre of the window. The list is fetched
     * only once the popup is on screen.
     */
    public void showAtPosition(int x, int y) {
        showAtLocation(contentView, Gravity.CENTER, x, y);
        loadMaps();
    }
}
