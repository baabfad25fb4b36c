package ua.melrira.android.magazine.ui.control;

/**
 * Holds the one callback that receives the result of the subactivity started last.
 */
public class SubactivityCaller {
	private SubactivityCallback mCallback;

	public void registerSubactivityCallback(SubactivityCallback callback) {
		mCallback = callback;
	}

	public void unregisterSubactivityCallback() {
		mCallback = null;
	}

	public SubactivityCallback getSubactivityCallback() {
		return mCallback;
	}
}
