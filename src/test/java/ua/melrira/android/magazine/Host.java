package ua.melrira.android.magazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Does the host's part for the app under Robolectric, as a phone would: mounted storage, the stand-in server,
 * the main looper and its clock run forward, started activities launched on top, finished ones taken off with
 * their results handed back, and the screen read out as a user sees it.
 */
public class Host {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ShadowActivity.IntentForResult> startedBy = new ArrayList<ShadowActivity.IntentForResult>();

	/** Intents that no activity of the app answers (dialer, browser, mail, share, ...), in the order sent. */
	public final List<Intent> external = new ArrayList<Intent>();
	/** The last of them started for a result, until answer() hands its result back. */
	private ShadowActivity.IntentForResult externalForResult;

	public Host() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInServer.start();
		// A phone's ActivityThread launches the activities that a LocalActivityManager embeds; under Robolectric
		// it lacks the system context that its SDK-sandbox check reads, so that check is turned off.
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Starts an activity as the launcher does. */
	public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		stack.add(controller);
		startedBy.add(null);
		follow();
		return controller.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for the given real time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the app until the condition holds; fails after the timeout. */
	public void until(String what, BooleanSupplier condition, long timeoutMillis) {
		// the timeouts are those of this machine; a slower one (a loaded CI runner) gets three times as long
		long end = System.currentTimeMillis() + 3 * timeoutMillis;
		step();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen:\n" + screen());
			}
			step();
		}
	}

	/** Runs the app until an activity of the class is on top. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T until(Class<T> activityClass, long timeoutMillis) {
		until(activityClass.getSimpleName() + " on top", () -> activityClass.isInstance(top()), timeoutMillis);
		return (T) top();
	}

	private void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		follow();
		// A frame is drawn, as on a phone: scrolls and animations that advance in draw() go on.
		if (top() != null) {
			View decor = top().getWindow().getDecorView();
			decor.draw(new Picture().beginRecording(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight())));
		}
	}

	/** Takes finished activities off the stack and puts started ones on top. */
	private void follow() {
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
				ShadowActivity.IntentForResult next = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
				if (next != null) {
					launch(next);
					changed = true;
				}
			}
			for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing() || a.isDestroyed()) {
					finish(i);
					changed = true;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(ShadowActivity.IntentForResult started) {
		Intent intent = started.intent;
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(BuildConfig.class.getPackage().getName())) {
			external.add(intent);
			if (started.requestCode >= 0) {
				externalForResult = started;
			}
			return;
		}
		Class<? extends Activity> c;
		try {
			c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.get().isFinishing()) {
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		if (below != null && !below.get().isFinishing()) {
			below.saveInstanceState(new android.os.Bundle()).stop();
		}
		stack.add(controller);
		startedBy.add(started);
	}

	private void finish(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		ShadowActivity.IntentForResult started = startedBy.remove(index);
		Activity finished = controller.get();
		boolean wasTop = index == stack.size();
		boolean exited = !finished.isDestroyed() && destroyEndsProcess(controller);
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
			if (exited) {
				back.recreate();
			}
			if (started != null && started.requestCode >= 0) {
				shadowOf(back.get()).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			}
			back.restart().resume();
		}
	}

	/** Thrown instead of ending the JVM when an activity ends the process (ImageActivity.onDestroy does). */
	private static class ProcessExit extends SecurityException {
	}

	/**
	 * Destroys the activity; if it ends the process, the exit is stopped and true returned: the activity
	 * below is then created anew from its saved state, as a phone's restarted process would.
	 */
	@SuppressWarnings("removal")
	private static boolean destroyEndsProcess(ActivityController<? extends Activity> controller) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkPermission(java.security.Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ProcessExit();
			}
		});
		try {
			controller.pause().stop().destroy();
			return false;
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof ProcessExit) {
					return true;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * The other app that the top activity started for a result (the camera, ...) comes back with it: the top
	 * activity, covered meanwhile, gets the result and comes to the front again.
	 */
	public void answer(int resultCode, Intent data) {
		ActivityController<? extends Activity> sender = stack.get(stack.size() - 1);
		sender.pause().saveInstanceState(new android.os.Bundle()).stop();
		shadowOf(sender.get()).receiveResult(externalForResult.intent, resultCode, data);
		externalForResult = null;
		sender.restart().resume();
		run(100);
	}

	/** The dialog in front, if one shows. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The view with the id in the dialog in front or else in the top activity. */
	@SuppressWarnings("unchecked")
	public <V extends View> V view(int id) {
		View v = dialog() != null ? dialog().findViewById(id) : null;
		return (V) (v != null ? v : top().findViewById(id));
	}

	/** Taps the view with the id, then lets the app run. */
	public void click(int id) {
		View v = view(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " on screen:\n" + screen());
		}
		v.performClick();
		run(100);
	}

	/** Taps the shown view whose text is the given one (a list row, a button, a dialog's item), then lets the app run. */
	public void clickText(String text) {
		View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on screen:\n" + screen());
		}
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int position = list.getPositionForView(p);
				list.performItemClick(p, position, list.getItemIdAtPosition(position));
				run(100);
				return;
			}
			if (p.isClickable() && p.performClick()) {
				run(100);
				return;
			}
		}
		throw new AssertionError("\"" + text + "\" can't be tapped");
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What a user sees: the top activity's class and its shown texts, then those of a dialog in front. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append(top == null ? "(no activity)" : top.getClass().getName()).append('\n');
		if (top != null) {
			texts(top.getWindow().getDecorView(), sb);
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("-- dialog --\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ");
			if (v instanceof Checkable) {
				sb.append(((Checkable) v).isChecked() ? "[x] " : "[ ] ");
			}
			sb.append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	/** Writes a PNG of the screen (and of a dialog in front) to target/screens/NAME.png. */
	public File shot(String name) throws IOException {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawARGB(120, 0, 0, 0);
			canvas.save();
			canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
