package app.api;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A board layer: the objects of one kind (map tiles, the units of one army, markers, labels) kept
 * by grid cell and drawn through one MeshBatch.
 * <p>
 * Cells lie on the hex grid of the map: column c, row r starts at x = c + 0.5 on even rows and
 * x = c on odd rows, y = 0.75 * r, so odd rows sit half a tile left of even rows and rows overlap
 * by a quarter tile (the same layout as MapImageRenderer and the neighbour offsets of PathFinder).
 * Screen-fixed layers have no grid: their (column, row) is the point itself.
 * <p>
 * Each object shows frame getTypeId(). A layer holds one or more atlas textures of tilesX by
 * tilesY frames each (resources given with addTexture, then bitmaps given with setBitmap), so
 * frame f is cell f % (tilesX * tilesY) of texture f / (tilesX * tilesY). Textures are loaded on
 * the GL thread, on the first draw after they were added.
 * <p>
 * setVisible(true) asks for a full rebuild on the next draw: subclasses that derive their objects
 * from the armies (setArmies) rebuild them when isVisible() is true. Adding, moving or removing
 * objects only rebuilds the mesh. Object lists are guarded by lock.
 */
public class GameBoard implements SelectableLayer {
    public final Object lock = new Object();
    private final ArrayList<GameObject> objects = new ArrayList<GameObject>();
    private final Context context;
    private final GameRenderer renderer;
    private final int textureUnit;
    private final int sampler;
    /**
     * The third int of the constructor. Callers pass 0, a texture id or GL_TEXTURE0; nothing reads
     * it, so it is only kept.
     */
    private final MeshBatch meshBatch;
    private final TileUvMapper uvMapper = new TileUvMapper();
    private final RangeFilter frameFilter = new RangeFilter(0, 0, null);
    private int tilesX = 1;
    private int tilesY = 1;
    private final ArrayList<Integer> images = new ArrayList<Integer>();
    private final ArrayList<Integer> imageTextures = new ArrayList<Integer>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private final ArrayList<Integer> bitmapTextures = new ArrayList<Integer>();
    private boolean bitmapsChanged;
    private PointMapper mapper;
    private ShapeFactory shapeFactory;
    private LayerGroup armies;
    private String name;
    private volatile boolean visible = true;
    private volatile boolean meshDirty = true;

    public GameBoard(Context context, GameRenderer renderer, int textureUnit, int sampler, int flags) {
        this.context = context;
        this.renderer = renderer;
        this.textureUnit = textureUnit;
        this.sampler = sampler;
        this.meshBatch = new MeshBatch(renderer);
    }

    public GameRenderer getRenderer() {
        return renderer;
    }

    protected Context getContext() {
        return context;
    }

    // ---------------------------------------------------------------- objects by cell

    /**
     * Creates an object showing frame at the cell and appends it.
     */
    public GameObject createUnit(int column, int row, int frame) {
        GameObject created = createUnitInstance(toWorldX(column, row), toWorldY(column, row), column, row, frame);
        synchronized (lock) {
            objects.add(created);
        }
        meshDirty = true;
        return created;
    }

    /**
     * Like createUnit, but inserts the object at index; an index past the end appends.
     */
    public GameObject addUnit(int column, int row, int frame, int index) {
        GameObject created = createUnitInstance(toWorldX(column, row), toWorldY(column, row), column, row, frame);
        synchronized (lock) {
            if (index < 0 || index > objects.size()) {
                objects.add(created);
            } else {
                objects.add(index, created);
            }
        }
        meshDirty = true;
        return created;
    }

    /**
     * Builds the object for a cell whose origin is (x, y): the shape factory's shape, or a one by
     * one rectangle when the layer has no factory. Subclasses create their own object types.
     */
    protected GameObject createUnitInstance(float x, float y, int column, int row, int frame) {
        if (shapeFactory != null) {
            return shapeFactory.createShape(x, y, column, row, frame);
        }
        return new RectShape(x, y, column, row, frame);
    }

    /**
     * Moves the object to the cell. Its shape is shifted by the distance between the two cells, so
     * a factory's size and offset are kept.
     */
    public void setPosition(int column, int row, GameObject object) {
        if (object == null) {
            return;
        }
        synchronized (lock) {
            float dx = toWorldX(column, row) - toWorldX(object.column, object.row);
            float dy = toWorldY(column, row) - toWorldY(object.column, object.row);
            float[] v = object.getVertices();
            if (v != null) {
                for (int i = 0; i + 1 < v.length; i += 3) {
                    v[i] += dx;
                    v[i + 1] += dy;
                }
            }
            object.column = column;
            object.row = row;
        }
        meshDirty = true;
    }

    /**
     * Removes the object from this layer; an object of another layer is ignored.
     */
    @Override
    public void removeUnit(GameObject object) {
        boolean removed;
        synchronized (lock) {
            removed = objects.remove(object);
        }
        if (removed) {
            meshDirty = true;
        }
    }

    /**
     * Removes the first object at the cell and returns the index it had, or -1 when the cell is
     * empty. Calling it until it returns -1 empties the cell.
     */
    @Override
    public int onTap(int column, int row) {
        synchronized (lock) {
            for (int i = 0, size = objects.size(); i < size; i++) {
                GameObject object = objects.get(i);
                if (object.column == column && object.row == row) {
                    objects.remove(i);
                    meshDirty = true;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The first object at the cell (column, row) other than ignore, or null.
     */
    @Override
    public GameObject hitTestUnit(float column, float row, MovableUnit ignore) {
        int c = (int) column;
        int r = (int) row;
        synchronized (lock) {
            for (int i = 0, size = objects.size(); i < size; i++) {
                GameObject object = objects.get(i);
                if (object.column == c && object.row == r && object != ignore) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * The first object whose shape contains the layer point (x, y), or null. Earlier objects are
     * drawn on top (MeshBatch packs the list from the end), so they win.
     */
    @Override
    public GameObject hitTest(float x, float y) {
        synchronized (lock) {
            for (int i = 0, size = objects.size(); i < size; i++) {
                GameObject object = objects.get(i);
                if (object.hitTest(x, y)) {
                    return object;
                }
            }
        }
        return null;
    }

    public int objectCount() {
        synchronized (lock) {
            return objects.size();
        }
    }

    public GameObject getObjectAt(int index) {
        synchronized (lock) {
            return objects.get(index);
        }
    }

    /**
     * Shows frame on the object; a null object (nothing found at a cell) is ignored.
     */
    public void setProgress(GameObject object, int frame) {
        if (object == null) {
            return;
        }
        object.setTypeId(frame);
        meshDirty = true;
    }

    /**
     * Shows frame on every object of the layer.
     */
    public void setAllStates(int frame) {
        synchronized (lock) {
            for (int i = 0, size = objects.size(); i < size; i++) {
                objects.get(i).setTypeId(frame);
            }
        }
        meshDirty = true;
    }

    /**
     * Removes every object.
     */
    @Override
    public void reset() {
        synchronized (lock) {
            objects.clear();
        }
        meshDirty = true;
    }

    // ---------------------------------------------------------------- layout

    /**
     * Left edge of the cell: odd rows sit half a tile left of even rows.
     */
    public float toWorldX(int column, int row) {
        if (isEmpty()) {
            return column;
        }
        return Math.abs(row) % 2 == 1 ? column : column + 0.5f;
    }

    /**
     * Bottom of the cell: rows are three quarters of a tile apart.
     */
    public float toWorldY(int column, int row) {
        if (isEmpty()) {
            return row;
        }
        return row * 0.75f;
    }

    // ---------------------------------------------------------------- drawing set-up

    /**
     * Each texture of the layer is an atlas of x by y frames.
     */
    public void setAtlasGrid(int x, int y) {
        tilesX = Math.max(1, x);
        tilesY = Math.max(1, y);
        uvMapper.setTiles(tilesX, tilesY);
        meshDirty = true;
    }

    public int getScaleX() {
        return tilesX;
    }

    public int getScaleY() {
        return tilesY;
    }

    /**
     * Adds a drawable as the next atlas texture; it is loaded on the next draw.
     */
    public void addTexture(int resourceId) {
        synchronized (images) {
            images.add(resourceId);
        }
        meshDirty = true;
    }

    /**
     * The drawable ids given to addTexture, in order.
     */
    public ArrayList<Integer> getImages() {
        return images;
    }

    /**
     * Uses the bitmap as the layer's (last) atlas texture, replacing earlier bitmaps.
     */
    public void setBitmap(Bitmap bitmap) {
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        if (bitmap != null) {
            list.add(bitmap);
        }
        setBitmaps(list);
    }

    /**
     * Uses the bitmaps, in order, as the atlas textures after the drawables.
     */
    protected void setBitmaps(ArrayList<Bitmap> list) {
        synchronized (images) {
            bitmaps = list;
            bitmapsChanged = true;
        }
        meshDirty = true;
    }

    public int getTextureUnit() {
        return textureUnit;
    }

    public int getSampler() {
        return sampler;
    }

    /**
     * Loads, on the GL thread, the textures added since the last call.
     */
    protected void prepareTexture() {
        synchronized (images) {
            while (imageTextures.size() < images.size()) {
                imageTextures.add(GameScreen.loadTexture(context, images.get(imageTextures.size())));
            }
            if (bitmapsChanged) {
                releaseTextures(bitmapTextures);
                for (int i = 0, size = bitmaps.size(); i < size; i++) {
                    bitmapTextures.add(GameScreen.loadTexture(bitmaps.get(i), layerName() + " bitmap " + i));
                }
                bitmapsChanged = false;
            }
        }
    }

    private String layerName() {
        return name != null ? name : getClass().getSimpleName();
    }

    private static void releaseTextures(ArrayList<Integer> ids) {
        for (int i = 0, size = ids.size(); i < size; i++) {
            GameScreen.releaseTexture(ids.get(i));
        }
        ids.clear();
    }

    /**
     * The GL texture ids of the layer, drawables first, then bitmaps.
     */
    private ArrayList<Integer> textures() {
        ArrayList<Integer> all = new ArrayList<Integer>(imageTextures);
        all.addAll(bitmapTextures);
        return all;
    }

    public MeshBatch getMatrix() {
        return meshBatch;
    }

    public float[] getModelMatrix() {
        return meshBatch.getModelMatrix();
    }

    public void setMapper(PointMapper mapper) {
        this.mapper = mapper;
    }

    public void setShapeFactory(ShapeFactory shapeFactory) {
        this.shapeFactory = shapeFactory;
    }

    public ShapeFactory getShapeFactory() {
        return shapeFactory;
    }

    /**
     * A name for the log; it is not shown.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The layer's label, kept as its name. ArmyState keeps the player's name here. // shared with the model
     */
    public void setLabel(String label) {
        setName(label);
    }

    /**
     * Maps each object's texture coordinates into its frame's atlas cell.
     */
    public TileUvMapper getDrawMode() {
        return uvMapper;
    }

    /**
     * The armies whose units this layer shows; a full rebuild follows on the next draw.
     */
    public void setArmies(LayerGroup armies) {
        this.armies = armies;
        setVisible(true);
    }

    public LayerGroup getArmies() {
        return armies;
    }

    // ---------------------------------------------------------------- Layer

    /**
     * True asks for a full rebuild on the next draw.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            meshDirty = true;
        }
    }

    /**
     * True from setVisible(true) until the next draw has rebuilt the layer.
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void activate() {
        setVisible(true);
    }

    @Override
    public void invalidatePending() {
        setVisible(true);
    }

    /**
     * A screen-fixed layer: one placed through the renderer's UI mapper. It neither pans nor
     * zooms, and it has no hex grid.
     */
    @Override
    public boolean isEmpty() {
        return mapper != null && mapper == renderer.getUiMapper();
    }

    /**
     * Replaces the model matrix (a saved pan).
     */
    @Override
    public void draw(float[] matrix) {
        meshBatch.setModelMatrix(matrix);
    }

    @Override
    public void moveBy(float dx, float dy) {
        meshBatch.translate(dx, dy);
    }

    /**
     * Frees the textures and the GL buffers of the layer. The drawables stay listed, so a later
     * draw loads them again.
     */
    @Override
    public void releaseGl() {
        synchronized (images) {
            releaseTextures(imageTextures);
            releaseTextures(bitmapTextures);
            bitmapsChanged = true;
        }
        meshBatch.release();
        meshDirty = true;
    }

    /**
     * After the GL context was lost: the old texture ids are gone, so every texture is loaded
     * again on the next draw and the mesh is rebuilt.
     */
    @Override
    public void update() {
        synchronized (images) {
            imageTextures.clear();
            bitmapTextures.clear();
            bitmapsChanged = true;
        }
        meshDirty = true;
    }

    /**
     * Draws every object with one MeshBatch draw per texture, each limited to that texture's
     * frames. Runs on the GL thread.
     */
    @Override
    public void drawTransformed(float[] v, float[] p) {
        prepareTexture();
        synchronized (lock) {
            boolean rebuild = meshDirty;
            meshDirty = false;
            visible = false;
            if (!objects.isEmpty()) {
                drawObjects(v, p, objects, rebuild);
            }
        }
    }

    /**
     * Binds each texture and draws the objects showing its frames. Called under lock with at least
     * one object; rebuild is false when nothing changed since the last draw.
     */
    protected void drawObjects(float[] v, float[] p, ArrayList<GameObject> objects, boolean rebuild) {
        ArrayList<Integer> textures = textures();
        if (textures.size() == 1) {
            renderer.bindTexture(textureUnit, textures.get(0), sampler);
            meshBatch.draw(v, p, objects, rebuild, null, uvMapper);
            return;
        }
        int frames = tilesX * tilesY;
        for (int t = 0, count = textures.size(); t < count; t++) {
            frameFilter.setMinValue(t * frames);
            frameFilter.setMaxValue(t * frames + frames - 1);
            renderer.bindTexture(textureUnit, textures.get(t), sampler);
            // the buffers hold one texture's objects, so each texture packs its own
            meshBatch.draw(v, p, objects, true, frameFilter, uvMapper);
        }
    }

    @Override
    public String toString() {
        return layerName() + "(" + objectCount() + ")";
    }
}
