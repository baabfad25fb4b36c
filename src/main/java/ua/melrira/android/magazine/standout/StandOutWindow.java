package ua.melrira.android.magazine.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * A service that shows floating windows over other applications, e.g. the firm's address next to
 * a navigator app. A subclass builds each window's content; the static client* values tell what
 * it shows and where.
 */
public abstract class StandOutWindow extends Service {
	static final String ACTION_SHOW = "SHOW";
	static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
	static final String EXTRA_ID = "id";

	/** Texts shown in the window (clientText2 and clientText3 are HTML). */
	public static String clientText = "";
	public static String clientText2 = "";
	public static String clientText3 = "";
	/** Texts the window copies to the clipboard. */
	public static String clientText_clipboard = "";
	public static String clientText2_clipboard = "";
	/** Size and position of the window, in pixels. */
	public static int clientAreaWidth;
	public static int clientAreaHeight;
	public static int clientAreaTopOffest;
	public static int clientAreaLeftOffest;

	private WindowManager mWindowManager;
	private final SparseArray<View> mWindows = new SparseArray<View>();

	/**
	 * Shows window id of the given StandOutWindow service, unless it is open already.
	 */
	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
	}

	/**
	 * Closes every window of the given StandOutWindow service.
	 */
	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	/**
	 * Builds the content of window id.
	 */
	protected abstract View createView(int id);

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_SHOW.equals(intent.getAction())) {
				int id = intent.getIntExtra(EXTRA_ID, 0);
				if (mWindows.get(id) == null) {
					View view = createView(id);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(clientAreaWidth, clientAreaHeight,
							WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
					params.gravity = Gravity.TOP | Gravity.LEFT;
					params.x = clientAreaLeftOffest;
					params.y = clientAreaTopOffest;
					mWindowManager.addView(view, params);
					mWindows.put(id, view);
					MyLog.v(getClass().getName(), "---- window shown, id=" + id);
				}
			} else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
				closeAll();
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Closes window id; the service stops with its last window.
	 */
	public void close(int id) {
		View view = mWindows.get(id);
		if (view != null) {
			mWindowManager.removeView(view);
			mWindows.remove(id);
		}
		if (mWindows.size() == 0)
			stopSelf();
	}

	private void closeAll() {
		while (mWindows.size() > 0)
			close(mWindows.keyAt(0));
		stopSelf();
	}

	@Override
	public void onDestroy() {
		while (mWindows.size() > 0) {
			mWindowManager.removeView(mWindows.valueAt(0));
			mWindows.removeAt(0);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
