/*
 * Static Android UI helpers. They build a spinner progress dialog that cannot be cancelled, draw
 * Canvas text with an optional outline and shadow, add up animation frame times, look up unit
 * names from per-race string arrays, set a typeface on several views and show a full-window
 * dialog. showDialog is the core of the dialog path: showMessageDialog and showDefaultDialog pass
 * it a Sink that fills in the title and body, and showDialog runs that Sink on the inflated layout
 * before the window appears. drawOutlinedText uses applyTextStyle for both its passes, so the
 * outline and the fill share size, typeface and alignment.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.LayoutResourceIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.api.UnitStats;

public abstract class DialogUtils {
    /**
     * Neither a touch outside nor the back key cancels this dialog, so the caller must dismiss it.
     * The transparent window background leaves only the spinner drawable visible.
     */
    public static ProgressDialog createProgressDialog(Context current) {
        ProgressDialog progress = new ProgressDialog(current, LayoutResourceIds.progressDialogTheme);
        progress.setIndeterminateDrawable(current.getDrawable(ResourceIds.progressSpinner));
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.setProgressStyle(LayoutResourceIds.progressStyle);
        progress.setIndeterminate(true);
        progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return progress;
    }

    /**
     * The text position goes straight to drawText, so its meaning follows align. With useOutline
     * the text is drawn twice: first as a 3-pixel stroke in outlineColor, then filled in color on
     * top.
     */
    public static void drawOutlinedText(Canvas canvas, String text, int x3, int y1, int textSize, Typeface typeface, int color, Paint.Align align, boolean useOutline, int outlineColor, boolean useShadow, int shadowColor) {
        Paint paint = new Paint();
        paint = applyTextStyle(paint, textSize, typeface, color, align);
        if (useOutline) {
            paint.setColor(outlineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f);
            canvas.drawText(text, x3, y1, paint);
            // A fresh Paint is needed here because the outline pass set STROKE style and
            // outlineColor. Reusing that Paint would draw the fill as another outline.
            paint = applyTextStyle(new Paint(), textSize, typeface, color, align);
        }
        if (useShadow) {
            // The shadow goes only on the fill pass, with radius 1 and an offset of 1 pixel right
            // and 1 pixel down.
            paint.setShadowLayer(1f, 1f, 1f, shadowColor);
        }
        canvas.drawText(text, x3, y1, paint);
    }

    /**
     * Adds up the per-frame durations in milliseconds. With three frames of 100, 100 and 50 the
     * result is 250, and with no frames it is 0.
     */
    public static int getTotalDuration(AnimationDrawable animationDrawable) {
        int duration = 0;
        int frameCount = animationDrawable.getNumberOfFrames();
        for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            duration += animationDrawable.getDuration(frameIndex);
        }
        return duration;
    }

    /**
     * Names come from the array resource "units_race_<race>", for example "units_race_2", indexed
     * by unit.count (the unit type). A missing array makes getStringArray throw Resources.NotFoundException. An
     * index past the array end throws ArrayIndexOutOfBoundsException.
     */
    public static String getUnitName(Context context, UnitStats unit) {
        // The race number is read from tier, so a unit with tier 2 and count 5 reads entry 5 of
        // units_race_2.
        int raceId = unit.tier;
        int unitId = unit.count;
        Resources resources = context.getResources();
        String arrayResourceName = "units_race_" + raceId;
        int arrayResourceId = resources.getIdentifier(arrayResourceName, "array", context.getPackageName());
        String[] nameArray = resources.getStringArray(arrayResourceId);
        String name = nameArray[unitId];
        return name;
    }

    /**
     * Changes and returns the same Paint, so callers can assign the result. Anti-aliasing is
     * always switched on.
     */
    private static Paint applyTextStyle(Paint paint, int textSize, Typeface typeface, int color, Paint.Align align) {
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextAlign(align);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Each id must name a TextView or a subclass in the activity's current content. An id that is
     * not found gives null and a NullPointerException, and any other view type throws
     * ClassCastException. With no ids, nothing happens.
     */
    public static void applyTypeface(Typeface typeface, MainActivity activity, int ... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            TextView textView = (TextView) activity.findViewById(viewIds[i]);
            textView.setTypeface(typeface);
        }
    }

    /**
     * titleRes and bodyRes are string resource ids, passed to setText(int).
     */
    public static Dialog showMessageDialog(MainActivity activity, final int titleRes, final int bodyRes) {
        return showDialog(activity, new Sink() {
            @Override
            public void accept(Object layout) {
                // Sink hands over a plain Object, so the inflated layout is cast back to View
                // here.
                bind((View) layout);
            }

            public void bind(View layout) {
                TextView titleTextView = (TextView) layout.findViewById(ResourceIds2.dialogTitle);
                TextView bodyTextView = (TextView) layout.findViewById(ResourceIds2.dialogMessage);
                titleTextView.setText(titleRes);
                bodyTextView.setText(bodyRes);
            }
        });
    }

    /**
     * The content gets a minimum size of 80% of the activity's visible display frame. For example,
     * a 1080x1920 frame gives at least 864x1536. The close button and the dismiss button both just
     * dismiss the dialog.
     */
    public static Dialog showDialog(MainActivity activity, final Sink view) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        View dialogLayout = activity.getLayoutInflater().inflate(LayoutIds.dialogLayout, null);
        final Dialog dialog = new Dialog(activity, LayoutResourceIds.dialogTheme);
        dialogLayout.setMinimumWidth((int) (rect.width() * 0.8f));
        dialogLayout.setMinimumHeight((int) (rect.height() * 0.8f));
        dialog.setContentView(dialogLayout);
        dialogLayout.findViewById(ResourceIds2.dialogCloseButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialogLayout.findViewById(ResourceIds2.dialogDismissButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // The Sink fills the layout before show(), so the dialog never appears with empty fields.
        view.accept(dialogLayout);
        // Clearing FLAG_DIM_BEHIND keeps the activity behind the dialog at full brightness.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        // The window attributes are copied, widened to MATCH_PARENT in both directions and set
        // back after show().
        WindowManager.LayoutParams dialogWindowLayout = new WindowManager.LayoutParams();
        dialogWindowLayout.copyFrom(dialog.getWindow().getAttributes());
        dialogWindowLayout.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindowLayout.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindowLayout.horizontalMargin = 10f;
        dialog.getWindow().setAttributes(dialogWindowLayout);
        return dialog;
    }

    /**
     * Shows the message dialog with the game's default title and message strings.
     */
    public static void showDefaultDialog(MainActivity activity) {
        showMessageDialog(activity, GameResourceIds.defaultTitle, GameResourceIds.defaultMessage);
    }
}
