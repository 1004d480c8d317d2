/*
 * Shows small modal dialogs on an Android Dialog. Each public method passes showDialog a layout id
 * and a binder Sink that fills the inflated layout's text views. showDialog inflates the layout
 * and wires the ok button to report true and the optional cancel button to report false through
 * the result Sink, dismissing the dialog in both cases. It then runs the binder, turns off
 * background dimming and shows the dialog. The user's answer reaches the caller only through that
 * result Sink, after a click. addTouchArea enlarges button hit areas once the parent has been laid
 * out.
 */
package app.screens;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.LayoutIds;
import app.api.LayoutResourceIds;
import app.api.ResourceIds2;
import app.api.Sink;

/**
 * Утилиты для вывода базовых диалогов.
 */
public abstract class DialogHelper {

    /** Отобразить информационный диалог*/
    public static void showInfo(final MainActivity activity, final String labelText, final String valueText, final String countryText, final Sink result) {

       // The dialogInfo layout is filled through setTitledTextLabels: titleText gets labelText,
       // messageText gets valueText, and the ok button shows countryText in the bold condensed
       // face. The boolean from showDialog is not passed on.
       showDialog(activity, new Sink() {

                    @Override
                    public void accept(Object view) {
                        bindView((View)view);
                    }

                    // Holds the binding apart from accept, which only casts the inflated layout to
                    // a View.
                    public void bindView(View view1) {
                        showTitledText(activity, view1, labelText, valueText, countryText);
                    }

                }, LayoutIds.dialogInfo, result);
    }

    /**
     * Отобразить диалог подтверждения
     */
    public static boolean showCounterDialog(
            final MainActivity activity, final int labelText, final int valueText, final int countText,
            final int titleText, Sink result) {

        return showDialog(activity, new Sink() {

            @Override
            public void accept(Object view) {
            bindView((View)view);
        }

            public void bindView(View view1) {
                // The title text goes into the view with the cancel-button id, so dialogConfirm
                // must have one; a missing view ends in a NullPointerException here. The binder
                // runs after showDialog has attached the cancel listener, so that view still
                // reports false when tapped.
                TextView title = (TextView)view1.findViewById(ResourceIds2.cancelButton);
                title.setText(titleText);
                title.setTypeface(activity.getBoldCondensedTypeface());
                // All arguments are string resource ids for setText(int). Through
                // setTitledIntLabels, titleText gets labelText, messageText gets valueText and the
                // ok button gets countText.
                setTitledIntLabels(activity, view1, labelText, valueText, countText);
            }

        }, LayoutIds.dialogConfirm, result);
    }

    /**
     * Отобразить диалог
     */
    public static boolean showIntDialog(
            final MainActivity activity, final int labelText, final int valueText, Sink result) {

        return showDialog(activity, new Sink() {

            @Override
            public void accept(Object view) {
                bindView((View)view);
            }

            public void bindView(View view1) {
                TextView t;
                // Both values are string resource ids. Unlike setIntLabels, this binder leaves the
                // ok button's typeface unchanged.
                t= (TextView)view1.findViewById(ResourceIds2.messageText);
                t.setText(labelText);
                t= (TextView)view1.findViewById(ResourceIds2.okButton);
                t.setText(valueText);
            }

        }, LayoutIds.dialogPlain, result);
    }

    /**
     * Отобразить цветной диалог подтверждения
     */
    public static boolean showColoredDialog(
            final MainActivity activity, final String label, final String value,
            final String val_add_old2n, final String title, Sink result) {

        return showDialog(activity, new Sink() {

            @Override
            public void accept(Object view) {
                bindView((View)view);
            }

            public void bindView(View view1) {
                TextView t = (TextView)view1.findViewById(ResourceIds2.cancelButton);
                t.setText(title);
                t.setTypeface(activity.getBoldCondensedTypeface());
                // Same layout as showCounterDialog, but with plain strings: titleText gets label,
                // messageText gets value and the ok button gets val_add_old2n.
                setTitledTextLabels(activity, view1, label, value, val_add_old2n);
            }

        }, LayoutIds.dialogConfirm, result);
    }

    /**
     * Отобразить диалог
     */
    public static boolean showTextDialog(final MainActivity activity, final String l, final String val, Sink result) {

        return showDialog(activity,
                new Sink() {

                    @Override
                    public void accept(Object view) {
                        bindView((View)view);
                    }

                    public void bindView(View view_1) {
                        // messageText gets l, and the ok button gets val in the bold condensed
                        // face.
                        setTextLabels(activity, view_1, l, val);
                    }

                }, LayoutIds.dialogPlain, result);
    }

    /**
     * Отобразить диалог
     */
    private static boolean showDialog(
            MainActivity activity, Sink binder, int resource, Sink result) {

        // Inflating with a null root means no parent layout params are applied; the Dialog
        // supplies the window instead.
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout;
        layout = inflater.inflate(resource, null);
        final Dialog dialog = new Dialog(activity, LayoutResourceIds.dialogStyle);
        dialog.setContentView(layout);

        final boolean[] res = {false};
        // Every layout passed here must contain an ok-button TextView, because it is used without
        // a null check.
        TextView ok_button = (TextView)layout.findViewById(ResourceIds2.okButton);
        addTouchArea(ok_button);
        ok_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null result is allowed; the dialog then only closes.
                if (result != null) {
                    result.accept(true);
                }
                dialog.dismiss();

            }
        });
        TextView cancel = (TextView)layout.findViewById(ResourceIds2.cancelButton);
        // The cancel button is optional. A layout without one offers only the ok answer.
        if(cancel != null) {
            addTouchArea(cancel);
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (result != null) {
                        result.accept(false);
                    }
                    dialog.dismiss();
                }
            });
        }
        // The binder runs before show(), so the texts are in place before the dialog first
        // appears.
        binder.accept(layout);
        dialog.getWindow().clearFlags(2);      //убрать затемнение фона

        dialog.show();

        return res[0];
    }

    private static void showTitledText(MainActivity activity, View view_1,
                                       String labelText, String valueText, String countryText) {

        setTitledTextLabels(activity, view_1, labelText, valueText, countryText);
    }

    /**Добавить зону для нажатия*/
    private static void addTouchArea(final View target) {
        // The target's parent must be a View. The post defers the work until after layout, so
        // getHitRect returns laid-out bounds and not an empty rect.
        final View parent = (View) target.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {

                Rect touchArea = new Rect();
                target.getHitRect(touchArea);

                // расширяем зону нажатия кнопки со всех сторон
                touchArea.top -= 30;
                // Example: a hit rect spanning 100..200 horizontally becomes 70..220, growing 30
                // px on the top and left and 20 px on the bottom and right.
                touchArea.left -= 30;
                touchArea.bottom += 20;
                touchArea.right += 20;

                // A View holds a single TouchDelegate, so when the ok and cancel buttons share a
                // parent, the delegate posted last is the one in effect.
                parent.setTouchDelegate(new TouchDelegate(touchArea, target));

            }
        });
    }

    protected static void setIntLabels(MainActivity activity, View view,
                                       int label, int value) {
        // messageText gets label, and the ok button gets value in the bold condensed face. Both
        // are string resource ids.
        TextView t = (TextView)view.findViewById(ResourceIds2.messageText);
        t.setText(label);
        t = (TextView)view.findViewById(ResourceIds2.okButton);
        t.setText(value);
        t.setTypeface(activity.getBoldCondensedTypeface());
    }

    protected static void setTitledIntLabels(MainActivity activity, View view,
                                       int label, int value, int title) {
        // The label goes to titleText. The remaining two ids shift down a slot: value becomes the
        // message and title becomes the ok-button text.
        TextView t = (TextView)view.findViewById(ResourceIds2.titleText);
        t.setText(label);

        setIntLabels(activity, view, value, title);
    }

    /** Установить текстовые лейблы*/
    protected static void setTextLabels(MainActivity activity, View view,
                                        String label, String value) {
        TextView t = (TextView)view.findViewById(ResourceIds2.messageText);
        t.setText(label);
        t = (TextView)view.findViewById(ResourceIds2.okButton);
        t.setText(value);
        t.setTypeface(activity.getBoldCondensedTypeface());
    }

    /** Установить текст*/
    protected static void setTitledTextLabels(MainActivity activity, View view,
                                              String label, String value, String val_add_old2n) {
        // label fills titleText; value and val_add_old2n then go to messageText and the ok button
        // through setTextLabels.
        TextView t = (TextView)view.findViewById(ResourceIds2.titleText);
        t.setText(label);

        setTextLabels(activity, view, value, val_add_old2n);
    }

}
