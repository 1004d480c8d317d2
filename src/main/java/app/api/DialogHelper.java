/*
 * Shows one message banner at a time: a dialog laid out full width near the bottom of the screen
 * that neither dims the activity, takes focus nor receives touches, so the activity underneath
 * stays usable. The single static dialog field ties the methods together: showDialog dismisses
 * whatever banner is current before creating a new one, and dismissDialog clears the field.
 */
package app.api;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public abstract class DialogHelper
{
  private static Dialog dialog;

  public static void dismissDialog()
  {
	if (dialog != null)
	{
	  try
	  {
		dialog.dismiss();
	  }
	  catch (Exception ignored)
	  {
	  }
	  // Cleared even if dismiss threw, so a failed dismiss is never retried and the next
	  // showDialog starts from nothing.
	  dialog = null;
	}
  }

  private static int dpToPx(Activity activity, int dp)
  {
	// Multiplies by the screen density; at density 2.0, 72 dp gives 144 px, and any fraction is
	// cut off by the int cast.
	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
  }

  public static void showDialog(Activity activity, String text)
  {
	// Returns before dismissDialog, so a null activity or a null or empty text leaves the current
	// banner on screen.
	if (activity == null || text == null || text.isEmpty())
	{
	  return;
	}

	dismissDialog();

	try
	{
	  Dialog d = new Dialog(activity, StyleIds.messageBannerTheme);
	  LayoutInflater inflater = activity.getLayoutInflater();
	  View view = inflater.inflate(LayoutIds.messageBanner, null);

	  // Set the message text
	  TextView textView = (TextView) view.findViewById(ViewIds.messageBannerText);
	  textView.setText(text);

	  d.setContentView(view);
	  // Neither back nor an outside tap closes the banner; only dismissDialog or a later
	  // showDialog does.
	  d.setCancelable(false);
	  d.setCanceledOnTouchOutside(false);

	  // Window setup: full width, wrap content, positioned near bottom
	  Window window = d.getWindow();
	  if (window != null)
	  {
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Without focus, key input stays with the activity; without touch, taps on the banner's
		// area pass to the window behind it.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Measured up from the bottom edge because gravity is BOTTOM.
		params.y = dpToPx(activity, 72);

		window.setAttributes(params);
	  }

	  d.show();
	  // Stored only after show succeeds; if any step above throws, the field is left null and no
	  // banner is tracked.
	  dialog = d;
	}
	catch (Exception e)
	{
	  dialog = null;
	}
  }
}
