/*
 * Holds one map feature: its descriptive fields and flags, a private list of points, an optional
 * anchor, strokes decoded from a base64 string, optional shapes, and tags. decodeStrokes turns
 * encodedStrokes into Hazard records read one after another through a LittleEndianInputStream.
 * clone copies every field, then gives the copy its own lists and anchor, filled with cloned
 * Hazard and MapCell elements and new Points; tags and rawJson stay shared. GameEntry callers read
 * the id, name, state, active flag and tags.
 */
package app.api;

import android.graphics.Point;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

import app.screens.GameEntry;

public class MapOverlay implements Cloneable, GameEntry {
    public int featureId;
    public int mapId;
    public String featureName;
    public String description;
    public GameState state = GameState.InProgress;
    public boolean active;
    public double radius;
    public double latitude, longitude;
    public double minLatitude, maxLatitude;
    public int zoomLevel, columnCount, pageCount;
    public String encodedStrokes; // base64
    public long createdTime;
    public boolean hidden;
    public boolean editable;
    public boolean highlighted;
    public boolean selected;
    public boolean pinned;
    public boolean visible;
    public boolean locked;
    public boolean collapsed;
    public boolean archived;
    public boolean dirty;
    public int sortOrder;
    public int colorIndex;
    public JSONArray rawJson;

    public ArrayList shapes;
    public ArrayList strokes; // decoded from encodedStrokes
    /**
     * Private, so it changes only through addPoint, clearPoints, replacePoints and
     * prepareNextTurn, and clone copies it point by point.
     */
    private ArrayList points;
    /**
     * Null until setAnchor runs; after that setAnchor moves this same Point rather than making a
     * new one.
     */
    public Point anchor;
    public ArrayList tags;

    public MapOverlay() {
        this.points = new ArrayList();
        this.strokes = new ArrayList();
        this.tags = new ArrayList();
    }
    
    /**
     * Linear search for an exact match on both coordinates; returns false when the list is null or
     * empty.
     */
    public boolean containsPoint(int x, int y) {
    	if (this.points != null && this.points.size() > 0) {
    		int count = this.points.size();
    		for (int i = 0; i < count; i++) {
    			Point p = (Point) this.points.get(i);
    			if (p.x == x && p.y == y) return true;
    		}
    	}
    	return false;
    }
    
    public void addPoint( int x, int y ) {
    	// Recreates the list if it is null so that the add cannot fail.
    	if ( this.points == null ) this.points = new ArrayList();
    	this.points.add(new Point(x,y));
    }
    
    /**
     * Empties the list in place and leaves it non-null in every case, which replacePoints relies
     * on before its add.
     */
    public void clearPoints() {
    	if ( this.points == null ) {
        	this.points = new ArrayList();
    	} else {
    		this.points.clear();
    	}
    }
    
    public void replacePoints( int x, int y ) {
    	this.clearPoints();
    	this.points.add(new Point(x,y));
    }
    /**
     * A new turn starts a new encirclement chain: the targets marked by the last turn's attacks are
     * dropped.
     */
    public void prepareNextTurn() {
        this.clearPoints();
    }

    public void setAnchor( int x, int y ) {
    	if ( anchor == null ) anchor = new Point();
    	anchor.set(x, y);
    }

    public String toString() {
        // Example: featureId 7 and mapId 3 give "7, MapId: 3".
        return String.valueOf(featureId) + ", MapId: "
            + String.valueOf(mapId);
    }

    public void decodeStrokes() {
    	// Clearing first means that a second decode replaces the strokes instead of appending a
    	// second copy of them.
    	strokes.clear(); 
    	// The decode runs before the try, so an IllegalArgumentException for malformed base64
    	// reaches the caller after strokes has already been cleared.
    	byte[] base64Encoded = Base64.decode(this.encodedStrokes, Base64.DEFAULT); 
    	ByteArrayInputStream bais = new ByteArrayInputStream(base64Encoded);
    	LittleEndianInputStream reader = new LittleEndianInputStream(bais);
    	try {
    		// The reader pulls straight from bais, so available() drops as each Hazard constructor
    		// consumes its record, and the loop ends when no bytes remain.
    		while ( bais.available() > 0 ) {
    			Hazard e = new Hazard(reader);
    			strokes.add(e);
    		}
    	} catch (Exception e) {
    		// A record that fails to read ends the loop; the Hazards read before it stay in
    		// strokes.
    		e.printStackTrace();
    	}
    }

    public MapOverlay clone() {
        try {
            // Object.clone copies every field, so at first the copy shares all of the lists and
            // the anchor; the helper calls below replace them.
            MapOverlay ret = (MapOverlay) super.clone();
            // Deep clone the fields that cannot be shared between instances
            // (otherwise two instances share references and changing one can corrupt the other)
            this.copyShapesInto(ret);
            // shapes is not set by the constructor and may be null; the clone then keeps it null.
            this.copyStrokesInto(ret);
            this.copyAnchorAndPointsInto(ret);
            return ret;
        } catch (CloneNotSupportedException e) {
            // This happens only if the class stops implementing Cloneable; the method then returns
            // null.
            e.printStackTrace();
            return null;
        }
    }

    private void copyShapesInto(MapOverlay ret) {
        if (this.shapes == null) {
            ret.shapes = null;
            return;
        }
        ret.shapes = new ArrayList();
        int count = this.shapes.size();
        for (int j = 0; j < count; j++) {
            MapCell e = (MapCell) this.shapes.get(j);
            // Each MapCell is replaced by its own clone, so the copy's list holds none of the
            // elements in this list.
            e = e.clone();
            ret.shapes.add(e);
        }
    }

    private void copyStrokesInto(MapOverlay ret) {
        // There is no null check here; the constructor sets strokes, and decodeStrokes only clears
        // it.
        ret.strokes = new ArrayList();
        int count = this.strokes.size();
        for (int i = 0; i < count; i++) {
            Hazard s = (Hazard) this.strokes.get(i);
            s = s.clone();
            ret.strokes.add(s);
        }
    }

    private void copyAnchorAndPointsInto(MapOverlay ret) {
        if (this.anchor != null) {
            // A new Point is needed because setAnchor changes the existing object, so a shared
            // anchor would move in both instances.
            ret.anchor = new Point(this.anchor.x, this.anchor.y);
        } else {
            ret.anchor = null;
        }
        if (this.points != null) {
            ret.points = new ArrayList();
            int count = this.points.size();
            for (int k = 0; k < count; k++) {
                Point e = (Point) this.points.get(k);
                // Points are rebuilt from their coordinates for the same reason: Point is mutable.
                ret.points.add(new Point(e.x, e.y));
            }
        } else {
            ret.points = null;
        }
    }

    /**
     * Returns the first stroke whose column equals x, whose row equals y and whose kind is k by
     * ==. For example, for x 2, y 5 a stroke at column 2, row 5 of another kind is skipped.
     * Returns null when nothing matches or when strokes is null.
     */
    public Hazard findStroke(int x, int y, Hazard.HazardKind k) {
    	if ( strokes==null ) return null;
    	int count = strokes.size();
    	for ( int i = 0; i < count; i++ ) {
    		Hazard stroke = (Hazard) strokes.get(i);
    		if ( stroke.column == x && stroke.row == y && stroke.kind == k ) 
    			return stroke;    	
    	}
    	return null;
    }

    // GameEntry interface
    @Override
    public int getId() {
        return this.featureId;
    }

    @Override
    public String getName() {
        return this.featureName;
    }

    @Override
    public GameState getResult() {
        return this.state;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public ArrayList getEntries() {
        // Hands out the tags list itself, so any change a caller makes shows up in this overlay
        // and in its clones.
        return this.tags;
    }
}
