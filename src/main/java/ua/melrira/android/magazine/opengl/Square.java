package ua.melrira.android.magazine.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLUtils;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.MyHttpClientForImageDownloader;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Photo quad of GlRenderer, wf wide and hf high on each side of the centre, with one texture per
 * photo. Every photo starts as the hourglass. A loader thread downloads the photos, the selected
 * one first, and draw() uploads each of them on the GL thread once it has arrived. During a slide
 * the neighbouring photo is drawn beside the current one.
 */
public class Square {

	final String TAG = "Square";

	/**
	 * Textures are power-of-two canvases of the screen's shape; the quad stretches them back.
	 */
	private static final int TEXTURE_WIDTH = 1024;
	private static final int TEXTURE_HEIGHT = 512;

	boolean[] isPhotoReady = new boolean[30];
	/** Photos decoded by a loader thread and waiting to be uploaded on the GL thread. */
	private Bitmap[] photoPending = new Bitmap[30];
	private int[] textures = new int[30];
	private int photoCount = 0;
	/** Raised by every loadGLTexture, so the loader of an older surface stops. */
	private volatile int loadGeneration = 0;

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	/** t runs from 1 at the bottom to 0 at the top because bitmaps store the top row first. */
	private float texture[] = {
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f
	};

	String mAdvertKey;
	String[] mUrl;
	int mPrefWidth;
	int mWidth;
	int mHeight;
	int mSelectedPosition;
	int mMode;
	float wf;
	float hf;
	Context mContext;

	/**
	 * width and height are the longer and the shorter screen side; xyRatio is the ratio of the
	 * horizontal to the vertical pixel density.
	 */
	public Square(int width, int height, float xyRatio) {
		mWidth = width;
		mHeight = height;
		hf = 1.0f;
		wf = width * xyRatio / height;
		float vertices[] = {
				-wf, -hf, 0.0f,		// bottom left
				-wf, hf, 0.0f,		// top left
				wf, -hf, 0.0f,		// bottom right
				wf, hf, 0.0f		// top right
		};
		vertexBuffer = toFloatBuffer(vertices);
		textureBuffer = toFloatBuffer(texture);
	}

	private static FloatBuffer toFloatBuffer(float[] values) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Runs on every new GL surface: gives each photo the hourglass texture and starts loading the
	 * photos at preferredWidth (0 means the longer screen side).
	 */
	public void loadGLTexture(GL10 gl, Context context, String advertKey, String[] url,
			int preferredWidth, int selectedPosition, int mode) {
		MyLog.v(TAG + ": ", " --- loadGLTexture, selectedPosition=" + selectedPosition);
		mContext = context;
		mAdvertKey = advertKey;
		mUrl = url;
		mPrefWidth = preferredWidth;
		mSelectedPosition = selectedPosition;
		mMode = mode;
		if ((mUrl == null) || (mUrl.length <= 0))
			return;
		photoCount = Math.min(mUrl.length, textures.length);

		gl.glGenTextures(photoCount, textures, 0);
		Bitmap hourglass = toTexture(BitmapFactory.decodeResource(context.getResources(), R.drawable.hourglass), false);
		for (int i = 0; i < photoCount; i++) {
			isPhotoReady[i] = false;
			upload(gl, i, hourglass);
		}
		hourglass.recycle();

		final int generation = ++loadGeneration;
		final int selected = mSelectedPosition;
		new Thread(new Runnable() {
			public void run() {
				// the selected photo first, then its neighbours outwards
				for (int step = 0; step < 2 * photoCount; step++) {
					int i = selected + ((step % 2 == 0) ? step / 2 : -(step + 1) / 2);
					if (generation != loadGeneration)
						return;
					if (i >= 0 && i < photoCount)
						loadPhoto(i, mPrefWidth);
				}
			}
		}).start();
	}

	/**
	 * Reloads the photo at position at the full screen size and dismisses the dialog afterwards.
	 */
	public void upgradeGLTexture(final int position, final WaitDialog dialog, Handler ui_handler) {
		final Handler handler = ui_handler;
		new Thread(new Runnable() {
			public void run() {
				if (position >= 0 && position < photoCount)
					loadPhoto(position, 0);
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads one photo, width pixels wide (0: the longer screen side, at most 2560), and leaves
	 * it for draw() to upload. A photo that can't be read shows as broken.
	 */
	private void loadPhoto(int position, int width) {
		if (width <= 0)
			width = Math.min(mWidth, 2560);
		String url = mUrl[position].replaceAll("(http\\S+s3.ua/ab)/(r\\d+/)*(img/photos\\S+)", "$1/r" + width + "/$3");
		MyLog.v(TAG, "loadPhoto " + position + ": " + url);
		Bitmap photo = null;
		try {
			InputStream is = new MyHttpClientForImageDownloader().getHttpResponseStream2nofnf(mContext, url);
			if (is != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[16384];
				int len;
				try {
					while ((len = is.read(buf)) != -1)
						bytes.write(buf, 0, len);
				} finally {
					is.close();
				}
				byte[] data = bytes.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// the texture is at most TEXTURE_WIDTH wide, so a bigger photo is read reduced
				options.inSampleSize = Math.max(1, options.outWidth / TEXTURE_WIDTH);
				options.inJustDecodeBounds = false;
				photo = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap result = (photo != null) ? toTexture(photo, true)
				: toTexture(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.broken_photo), false);
		synchronized (this) {
			if (photoPending[position] != null)
				photoPending[position].recycle();
			photoPending[position] = result;
		}
	}

	/**
	 * Centres the bitmap on a screen-shaped canvas, fitted to the screen or at its own size, and
	 * scales that canvas to the texture size.
	 */
	private Bitmap toTexture(Bitmap bmp, boolean fit) {
		float scale = fit ? Math.min((float) mWidth / bmp.getWidth(), (float) mHeight / bmp.getHeight()) : 1.0f;
		float w = bmp.getWidth() * scale;
		float h = bmp.getHeight() * scale;
		float left = (mWidth - w) / 2;
		float top = (mHeight - h) / 2;
		float sx = (float) TEXTURE_WIDTH / mWidth;
		float sy = (float) TEXTURE_HEIGHT / mHeight;
		Bitmap result = Bitmap.createBitmap(TEXTURE_WIDTH, TEXTURE_HEIGHT, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bmp, null, new RectF(left * sx, top * sy, (left + w) * sx, (top + h) * sy),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		bmp.recycle();
		return result;
	}

	private void upload(GL10 gl, int position, Bitmap bitmap) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[position]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/**
	 * changeTextureRequest -1/+1 moves to the previous/next photo. drawMode 1..4 draws the
	 * neighbour that a slide brings in: 1 the previous one on the left, 2 the next one on the right,
	 * 3 the previous one below, 4 the next one above.
	 */
	public void draw(GL10 gl, int changeTextureRequest, int drawMode) {
		if (photoCount == 0)
			return;
		synchronized (this) {
			for (int i = 0; i < photoCount; i++) {
				if (photoPending[i] != null) {
					upload(gl, i, photoPending[i]);
					photoPending[i].recycle();
					photoPending[i] = null;
					isPhotoReady[i] = true;
				}
			}
		}
		if (changeTextureRequest == -1 && mSelectedPosition > 0)
			mSelectedPosition--;
		if (changeTextureRequest == 1 && mSelectedPosition + 1 < photoCount)
			mSelectedPosition++;

		drawPhoto(gl, mSelectedPosition, 0, 0);
		switch (drawMode) {
		case 1:
			drawPhoto(gl, mSelectedPosition - 1, -2 * wf, 0);
			break;
		case 2:
			drawPhoto(gl, mSelectedPosition + 1, 2 * wf, 0);
			break;
		case 3:
			drawPhoto(gl, mSelectedPosition - 1, 0, -2 * hf);
			break;
		case 4:
			drawPhoto(gl, mSelectedPosition + 1, 0, 2 * hf);
			break;
		}
	}

	private void drawPhoto(GL10 gl, int position, float dx, float dy) {
		if (position < 0 || position >= photoCount)
			return;
		gl.glPushMatrix();
		gl.glTranslatef(dx, dy, 0.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[position]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glPopMatrix();
	}
}
