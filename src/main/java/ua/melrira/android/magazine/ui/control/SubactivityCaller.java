package ua.melrira.android.magazine.ui.control;

import android.content.Intent;

/**
 * Holds the one callback that receives the result of the subactivity started last. With none
 * registered, results go to a callback that ignores them.
 */
public class SubactivityCaller {
	private static final SubactivityCallback NONE = new SubactivityCallback(null, null) {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}
	};

	private SubactivityCallback mCallback = NONE;

	public void registerSubactivityCallback(SubactivityCallback callback) {
		mCallback = callback;
	}

	public void unregisterSubactivityCallback() {
		mCallback = NONE;
	}

	public SubactivityCallback getSubactivityCallback() {
		return mCallback;
	}
}
