/*
 * Texture item backed by public fields. getTag returns subtitle, isLocked returns enabled, and
 * getCount returns priority; width and height are not read by any method here.
 */
package app.api;

import android.graphics.Bitmap;

public class SelectableItem implements TextureItem {
    private Bitmap bitmap;
    public boolean selected;
    public String name;
    public boolean enabled;
    public String subtitle;
    public int priority;
    public int width;
    public int height;


    @Override
    public String getTag() {
        return subtitle;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean isLocked() {
        return enabled;
    }

    @Override
    public int getCount() {
        return priority;
    }

    @Override
    public String getName() {
        return name;
    }
}
