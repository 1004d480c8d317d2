/*
 * Runs a background download whose parameters are a URL, a target directory and a file name.
 * download returns null on success or a message describing the failure. finish then closes the
 * optional progress dialog and runs the success or error runnable on the UI thread. A download
 * that does not reach end of stream has its partial file deleted.
 */
package app.api;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ui.DialogUtils;

/**
 * Downloads a file from a URL into a directory in the background.
 * 
 */
public class MapDownloadTask extends AsyncTask<String, Integer, String> {
	private ProgressDialog dialog = null;
	private Runnable success, error;

	/**
	 * With dlg true a progress dialog is created here and shown in onPreExecute.
	 */
	public MapDownloadTask(Context context, Runnable s, Runnable e, boolean dlg) {
		error = e;
		success = s;
		if (dlg) {
			dialog = DialogUtils.createProgressDialog(context);
		}
	}

	private void ensureDirectory(String directory) {
		File folder = new File(directory);
		if (!folder.exists()) {
			folder.mkdir();
		}
	}

	protected String download(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		File file = null;
		boolean completed = false;
		try {
			// Fewer than three parameters, or a bad URL, throws inside the try and comes back as
			// the exception text.
			URL url = new URL(sUrl[0]);
			String path = sUrl[1];
			String filename = sUrl[2];

			connection = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 30 seconds.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP "
						+ connection.getResponseCode()
						+ " "
						+ connection.getResponseMessage();
			}

			// getContentLength is -1 when the server sends no length, so no progress is published
			// then.
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();
			ensureDirectory(path);
			file = new File(path + "/" + filename);
			output = new FileOutputStream(file);

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// stop if the task was cancelled
				if (isCancelled()) {
					input.close();
					break;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
			// a cancelled download leaves a partial file that is removed below
			completed = count == -1;
		} catch (Exception e) {
			// Any failure, including a write error, becomes the error message, and finally still
			// closes the streams and deletes the partial file.
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();

			// completed is still false after an exception or a cancel, so any file that was
			// started is removed.
			if (!completed && file != null && file.exists()) {
				file.delete();
			}
		}
		return null;
	}

	protected void finish(String s) {
		super.onPostExecute(s);
		if (dialog != null) {
			dialog.dismiss();
		}
		// A null result runs success unless the task was cancelled; any message string runs error.
		if (s == null && !isCancelled()) {
			if (success != null) {
				success.run();
			}
		}
		else if (error != null) {
			error.run();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return download(params);
	}

	@Override
	protected void onPostExecute(String s) {
		finish(s);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dialog != null) {
			dialog.show();
		}
	}
}
