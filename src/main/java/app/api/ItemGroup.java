/*
 * Plain data group: a title, source map and flags over an array of SelectableItem entries.
 */
package app.api;

import app.screens.MapInfo;

public class ItemGroup {
    public String title;
    public MapInfo source;
    public int sortOrder;
    public boolean enabled;
    public boolean visible;
    public String tag;
    public String description;
    public boolean rank;
    public int count;
    public SelectableItem[] subItems;
}
