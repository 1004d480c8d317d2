package app.api;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public abstract class ToastHelper
{

  /**
   * Keeps one centred toast re-shown every second so it stays up for about durationMs.
   */
  public static void showTimedToast(Context context, String message, long durationMs)
  {
	Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
	toast.setGravity(Gravity.CENTER, 0, 0);

	// Center the text inside the toast view
	TextView tv = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
	if (tv != null)
	{
	  tv.setGravity(Gravity.CENTER);
	}

	// Re-show the toast every second so it stays visible for the requested time
	long interval = Math.max(durationMs - 1500L, 1000L);

	new CountDownTimer(interval, 1000L)
	{
	  @Override
	  public void onTick(long millisUntilFinished)
	  {
		toast.show();
	  }

	  @Override
	  public void onFinish()
	  {
		toast.show();
	  }
	}.start();
  }
}
