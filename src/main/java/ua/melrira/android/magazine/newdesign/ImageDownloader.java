package ua.melrira.android.magazine.newdesign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * Loads an image from the net into an ImageView in the background.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	/**
	 * CORRECT: a view that has been given another url in the meantime keeps that one's image.
	 */
	public enum Mode { CORRECT }

	private Mode mode = Mode.CORRECT;
	private boolean animationIsUsed = false;
	/** The url each view waits for; the last download call for a view wins. */
	private final Map<ImageView, String> mPendingUrls = new WeakHashMap<ImageView, String>();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * True when the caller runs an animation on the view while it waits: it is cleared when the
	 * image arrives.
	 */
	public void setAnimationIsUsed(boolean animationIsUsed) {
		this.animationIsUsed = animationIsUsed;
	}

	public void download(String url, ImageView imageView) {
		mPendingUrls.put(imageView, url);
		new BitmapDownloaderTask(url, imageView).execute();
	}

	private class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapDownloaderTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				MyLog.v(TAG, "---- download failed, url=" + url + ", " + e.getMessage());
				return null;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (mode == Mode.CORRECT && !url.equals(mPendingUrls.get(imageView)))
				return;
			mPendingUrls.remove(imageView);
			if (animationIsUsed)
				imageView.clearAnimation();
			imageView.setImageBitmap(bitmap);
		}
	}
}
