/*
 * A View that plays a list of drawable resources frame by frame, decoding one bitmap at a time and
 * stretching it to the view's bounds. setSprites must run before start() and before any drawing,
 * because onDraw and advanceFrame both use currentFrame. Each tick, frameDelayMs after the last,
 * decodes the next frame. Once loopCount passes through the list are used up, the view hides
 * itself.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class SpriteAnimationView extends View {
    private int[] sprites;
    private Bitmap currentFrame;
    private int frameIndex;
    public int loopCount = 1;
    private int frameDelayMs = 100;

    public SpriteAnimationView(Context context) {
        super(context);
    }

    private void recycleFrame() {
        if(sprites != null && sprites.length > 0 && currentFrame != null) {
            currentFrame.recycle();
        }
    }

    /**
     * With 3 sprites and loopCount 1, the ticks show frames 1, 2 and then 0. On the wrap to 0,
     * loopCount drops to 0 and the view becomes GONE. The tick already posted then finds loopCount
     * 0 and posts nothing further.
     */
    private void advanceFrame() {
        if(currentFrame != null) {
            int i = loopCount;
            if (i > 0) {
                frameIndex++;
                if (frameIndex >= sprites.length) {
                    frameIndex = 0;
                    loopCount--;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // Each new frame is decoded into the previous frame's bitmap memory, so the frames
                // must meet BitmapFactory's reuse size rules.
                options.inBitmap = currentFrame;
                options.inScaled = false;
                options.inSampleSize = 1;
                currentFrame = BitmapFactory.decodeResource(getResources(), sprites[frameIndex], options);
                invalidate();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        advanceFrame();
                    }
                }, frameDelayMs);
            }
            if (loopCount <= 0) {
                setVisibility(View.GONE);
            }
        }
    }

    public void reset() {
        // Setting loopCount to 0 makes any pending tick stop without decoding a frame.
        loopCount = 0;
        frameIndex = 0;
        if (currentFrame != null) {
            currentFrame.recycle();
            currentFrame = null;
        }
    }

    public void start() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceFrame();
            }
        }, frameDelayMs);
    }

    @Override
    protected void finalize() throws Throwable {
        recycleFrame();
        super.finalize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole bitmap is scaled onto the view's full width and height.
        canvas.drawBitmap(currentFrame, new Rect(0, 0, currentFrame.getWidth(), currentFrame.getHeight()), new Rect(0, 0, getWidth(), getHeight()), null);
        super.onDraw(canvas);
    }

    public void setSprites(int ... spriteIds) {
        sprites = spriteIds;
        recycleFrame();
        // The first frame is decoded right away without reuse. Later frames decode into its
        // memory.
        currentFrame = BitmapFactory.decodeResource(getContext().getResources(), sprites[0]);
    }
}
