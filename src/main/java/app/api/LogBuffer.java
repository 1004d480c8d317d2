/*
 * Collects log lines in order, either as raw strings or as the toString of a UnitOrder, and
 * exports them as a JSON object keyed by position.
 */
package app.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LogBuffer {
    private ArrayList entries;

    public LogBuffer() {
        this.entries = new ArrayList();

    }

    public void addLine(String line) {
        this.entries.add(line);
    }

    public void addMessage(UnitOrder order) {
        this.entries.add(order.toString());
    }

    public void clear() {
        this.entries.clear();
    }

    /**
     * Keys are the indices as strings, "0", "1" and so on, and an empty buffer gives {}. A
     * JSONException is printed, and the entries put so far are returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            int count = this.entries.size();
            int i = 0;
            while(i < count) {
                json.put(Integer.toString(i), this.entries.get(i));
                ++i;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
