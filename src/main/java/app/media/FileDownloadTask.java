/*
 * Downloads the content at a URL on a background thread into a file in the app's private storage,
 * then notifies a CompletionListener. The constructor fixes the target file name and parses the
 * URL. execute() then runs downloadFile off the main thread, and onPostExecute calls the listener
 * on the main thread. A file already present under that name is reused without any network access.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;

import org.apache.http.util.ByteArrayBuffer;

@SuppressLint("NewApi")
public final class FileDownloadTask extends AsyncTask<Object, Object, String> {

	private Activity activity;
	private boolean ready;
	private URL url;
	private String filePath;
	private String fileName;
	private CompletionListener callback; // tell implementer when file was completely downloaded
	File cacheFile;
	private boolean cacheEnabled;

	/**
	 * True after a run that ended with the file on disk, whether just written or already present;
	 * false after an IOException or NullPointerException.
	 */
	boolean downloaded;

	@Override
	protected final String doInBackground(Object[] params)
	{
		return downloadFile();
	}

	@Override
	protected final void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Log.e("onPostExecute", "download manager");
		// The listener runs after every attempt, successful or not, so it has to read downloaded
		// to tell the two apart.
		if (callback != null) {
				callback.onFinished();
		}
	}

	public FileDownloadTask(Activity activity, String s, String fileName, CompletionListener callback) {
		super();
		this.activity = activity;
		this.callback = callback;
		cacheEnabled = false;
		ready = false;

		try {
			// The file name comes from StringHasher.hash of the URL string; the supplied fileName
			// is used only if that call throws one of these two exceptions.
			this.fileName = StringHasher.hash(s);
		} catch (NoSuchAlgorithmException e) {
			this.fileName = fileName;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			this.fileName = fileName;
			e.printStackTrace();
		}

		try {
			url = new URL(s);
		} catch (MalformedURLException e) {
			Log.e("download manager malformed url error, download url", s);
			e.printStackTrace();
		}

	}

	private String downloadFile()
	{
		try
		{
			if (!cacheEnabled) {
				Log.d("[RevMob]", "Download Manager : wont cache file");
			}
			else {
				Log.d("[RevMob]", "Download Manager : will cache file");	
			}
			// used internal or cache to save the file
			if (!cacheEnabled) {
				filePath = activity.getApplicationContext().getFilesDir().getPath();
			}
			else {
				filePath = activity.getApplicationContext().getCacheDir().getPath();
			}
			cacheFile = new File(filePath, fileName);
			// filePath is overwritten with the full path of the target so the log lines below show
			// the complete location.
			filePath = cacheFile.getAbsolutePath();

			// Existence alone decides: a file already present, of any size, counts as downloaded.
			if (!cacheFile.exists())
			{

				long startTime = System.currentTimeMillis();
				Log.d("[RevMob]", "Download begining");
				Log.d("[RevMob]", "Download url:" + url);
				Log.d("[RevMob]", "Downloaded file name:" + fileName);
				Log.d("[RevMob]", "filepath " + filePath);

				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				// The buffer starts at 50 bytes and grows, so the whole response is held in memory
				// before anything is written; the BufferedInputStream keeps the byte-by-byte reads
				// from each hitting the connection's stream.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int ch;
				try {
					while ((ch = bis.read()) != -1)
					{
						baf.append((byte) ch);
					}
				} finally {
					bis.close();
				}
				// The file is created only after the full body has been read, so a failed read
				// leaves no file behind and a later run tries again.
				FileOutputStream fos = new FileOutputStream(cacheFile);
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}

				// make the file readable by other apps on these API levels
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					cacheFile.setReadable(true, false);
				}

				// Elapsed time is shown in whole seconds by integer division, so 2,900 ms prints
				// as 2 sec.
				Log.d("[RevMob]", "Download ready in "
						+ ((System.currentTimeMillis() - startTime) / 1000)
						+ " sec");	}
			else {
				Log.e("download Managaer", "file alreadyExists");
				Log.e("file path", filePath + "");
				Log.e("file name", fileName + "");
			}

			downloaded = true;

		}
		// A URL that failed to parse in the constructor is null here and fails the same way.
		catch (IOException | NullPointerException e)
		{
			downloaded = false;
			Log.i("[RevMob]", "Download Error: " + e);
			e.printStackTrace();
		}

		// The result string is always null; callers learn the outcome from downloaded, not from
		// onPostExecute's argument.
		return null;

	}
}
