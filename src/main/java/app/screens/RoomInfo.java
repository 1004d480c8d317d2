/*
 * Plain data holder for a room; toString returns the name, so an adapter can show it directly.
 */
package app.screens;

public class RoomInfo {

    public int id;
    public String name;
    public String description;
    public String note;
    public String footer;

    @Override
    public String toString() {
        return name;
    }
}
