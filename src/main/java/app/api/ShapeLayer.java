package app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A layer of text labels. Each object's frame is the value it shows; every distinct value gets a
 * labelWidth by labelHeight bitmap (background, optional icon, the formatted text with an
 * outline) uploaded as its own texture on the GL thread. Without a formatter the value is shown
 * as a number.
 * <p>
 * With armies set, a full rebuild (setVisible(true)) places one label per unit showing its health;
 * subclasses that place their labels themselves override onLayoutChanged.
 */
public class ShapeLayer extends GameBoard {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RangeFilter valueFilter = new RangeFilter(0, 0, null);
    private final HashMap<Integer, Integer> valueTextures = new HashMap<Integer, Integer>();
    private boolean labelsChanged;
    private int labelWidth = 64;
    private int labelHeight = 64;
    private int padding;
    private int offsetX;
    private int offsetY;
    private int outlineColor;
    private int backgroundColor;
    private int alpha = 255;
    private int iconResource;
    private boolean iconFilter;
    private int iconWidth;
    private int iconHeight;
    private LabelProvider formatter;

    public ShapeLayer(Context context, GameRenderer renderer, int textureUnit, int sampler, int flags) {
        super(context, renderer, textureUnit, sampler, flags);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabelWidth(int width) {
        labelWidth = width;
        labelsChanged();
    }

    public void setLabelHeight(int height) {
        labelHeight = height;
        labelsChanged();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        labelsChanged();
    }

    public void setTextAlign(Paint.Align align) {
        textPaint.setTextAlign(align);
        labelsChanged();
    }

    public void setBold(boolean bold) {
        textPaint.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
        labelsChanged();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        labelsChanged();
    }

    /**
     * 0 draws the text without an outline.
     */
    public void setOutlineColor(int color) {
        outlineColor = color;
        labelsChanged();
    }

    /**
     * 0 leaves the label transparent behind the text.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        labelsChanged();
    }

    /**
     * Opacity of the background, 0 to 255.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        labelsChanged();
    }

    /**
     * Margin in pixels between the label's edge and its icon or text.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        labelsChanged();
    }

    /**
     * Shifts the text by (x, y) pixels.
     */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        labelsChanged();
    }

    /**
     * Draws the drawable, iconWidth by iconHeight pixels, centred behind the text of every label.
     * With filter set the scaled icon is smoothed.
     */
    public void setIcon(int resourceId, boolean filter, int iconHeight, int iconWidth) {
        iconResource = resourceId;
        iconFilter = filter;
        this.iconHeight = iconHeight;
        this.iconWidth = iconWidth;
        labelsChanged();
    }

    /**
     * Gives the text of each value; a null text leaves only background and icon.
     */
    public void setFormatter(LabelProvider formatter) {
        this.formatter = formatter;
        labelsChanged();
    }

    /**
     * The paint the text is drawn with; changes apply to labels rendered afterwards.
     */
    public Paint getPaint() {
        return textPaint;
    }

    /**
     * How many labels stand in the cell.
     */
    public int getStackHeight(int column, int row) {
        int count = 0;
        synchronized (lock) {
            for (int i = 0, size = objectCount(); i < size; i++) {
                GameObject label = getObjectAt(i);
                if (label.column == column && label.row == row) {
                    count++;
                }
            }
        }
        return count;
    }

    private void labelsChanged() {
        labelsChanged = true;
        setVisible(true);
    }

    /**
     * Without a shape factory a label is one tile wide, with the bitmap's proportions, at the
     * cell's origin.
     */
    @Override
    protected GameObject createUnitInstance(float x, float y, int column, int row, int value) {
        if (getShapeFactory() != null) {
            return super.createUnitInstance(x, y, column, row, value);
        }
        RectShape label = new RectShape(x, y, column, row, value);
        label.setRect(x, y, 1f, (float) Math.max(1, labelHeight) / Math.max(1, labelWidth));
        return label;
    }

    /**
     * Hook for subclasses to draw more into the label of value before its text is drawn. Returns
     * the paint the text is drawn with.
     */
    protected Paint drawOverlay(Canvas canvas, Paint paint, int value) {
        return paint;
    }

    /**
     * Rebuilds the labels from the armies: one per unit, showing its health.
     */
    protected void onLayoutChanged() {
        LayerGroup armies = getArmies();
        if (armies == null) {
            return;
        }
        reset();
        for (int i = 0, count = armies.size(); i < count; i++) {
            GameBoard army = (GameBoard) armies.getChild(i);
            synchronized (army.lock) {
                for (int j = 0, size = army.objectCount(); j < size; j++) {
                    GameObject object = army.getObjectAt(j);
                    if (object instanceof MovableUnit) {
                        createUnit(object.column, object.row, ((MovableUnit) object).state.health);
                    }
                }
            }
        }
    }

    @Override
    public void drawTransformed(float[] v, float[] p) {
        if (isVisible()) {
            onLayoutChanged();
        }
        super.drawTransformed(v, p);
    }

    /**
     * Renders and uploads the label of every value that has none yet; after a style change all
     * are rendered again.
     */
    @Override
    protected void prepareTexture() {
        super.prepareTexture();
        if (labelsChanged) {
            releaseLabels();
            labelsChanged = false;
        }
        ArrayList<Integer> missing = new ArrayList<Integer>();
        synchronized (lock) {
            for (int i = 0, size = objectCount(); i < size; i++) {
                Integer value = getObjectAt(i).getTypeId();
                if (!valueTextures.containsKey(value) && !missing.contains(value)) {
                    missing.add(value);
                }
            }
        }
        for (int i = 0, size = missing.size(); i < size; i++) {
            int value = missing.get(i);
            Bitmap bitmap = renderLabel(value);
            valueTextures.put(value, GameScreen.loadTexture(bitmap, "label " + value));
            // the pixels were copied by the upload, so the bitmap can serve the next label
            BitmapPool.release(bitmap);
        }
    }

    /**
     * One draw per distinct value, each with that value's texture.
     */
    @Override
    protected void drawObjects(float[] v, float[] p, ArrayList<GameObject> objects, boolean rebuild) {
        for (Map.Entry<Integer, Integer> entry : valueTextures.entrySet()) {
            int value = entry.getKey();
            valueFilter.setMinValue(value);
            valueFilter.setMaxValue(value);
            getRenderer().bindTexture(getTextureUnit(), entry.getValue(), getSampler());
            getMatrix().draw(v, p, objects, true, valueFilter, getDrawMode());
        }
    }

    /**
     * Draws the label of value: background, icon, then the text lines with their outline.
     */
    protected Bitmap renderLabel(int value) {
        int width = Math.max(1, labelWidth);
        int height = Math.max(1, labelHeight);
        Bitmap bitmap = BitmapPool.obtain(width, height);
        Canvas canvas = new Canvas(bitmap);
        if (backgroundColor != 0) {
            Paint background = new Paint();
            background.setColor(backgroundColor);
            background.setAlpha(alpha);
            canvas.drawRect(0, 0, width, height, background);
        }
        if (iconResource != 0) {
            Bitmap icon = BitmapCache.load(getContext(), iconResource);
            Paint iconPaint = new Paint();
            iconPaint.setFilterBitmap(iconFilter);
            int left = (width - iconWidth) / 2;
            int top = (height - iconHeight) / 2;
            canvas.drawBitmap(icon, null, new Rect(left, top, left + iconWidth, top + iconHeight), iconPaint);
        }
        Paint paint = drawOverlay(canvas, textPaint, value);
        String text = formatter != null ? formatter.getLabel(value) : Integer.toString(value);
        if (text != null && paint != null) {
            drawText(canvas, paint, text, width, height);
        }
        return bitmap;
    }

    /**
     * Lines are stacked and centred vertically; x follows the paint's alignment.
     */
    private void drawText(Canvas canvas, Paint paint, String text, int width, int height) {
        String[] lines = text.split("\n");
        float lineHeight = paint.getFontSpacing();
        float top = (height - lineHeight * lines.length) / 2f - paint.ascent();
        float x;
        Paint.Align align = paint.getTextAlign();
        if (align == Paint.Align.LEFT) {
            x = padding;
        } else if (align == Paint.Align.RIGHT) {
            x = width - padding;
        } else {
            x = width / 2f;
        }
        x += offsetX;
        top += offsetY;
        Paint outline = null;
        if (outlineColor != 0) {
            outline = new Paint(paint);
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(Math.max(2f, paint.getTextSize() / 6f));
            outline.setColor(outlineColor);
        }
        for (int i = 0; i < lines.length; i++) {
            float y = top + i * lineHeight;
            if (outline != null) {
                canvas.drawText(lines[i], x, y, outline);
            }
            canvas.drawText(lines[i], x, y, paint);
        }
    }

    private void releaseLabels() {
        Iterator<Integer> ids = valueTextures.values().iterator();
        while (ids.hasNext()) {
            GameScreen.releaseTexture(ids.next());
        }
        valueTextures.clear();
    }

    @Override
    public void releaseGl() {
        super.releaseGl();
        releaseLabels();
    }

    @Override
    public void update() {
        super.update();
        valueTextures.clear();
    }
}
