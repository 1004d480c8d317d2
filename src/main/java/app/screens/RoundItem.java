/*
 * Id and name of one round; toString gives the name that the list adapter displays.
 */
package app.screens;

public class RoundItem {

    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
