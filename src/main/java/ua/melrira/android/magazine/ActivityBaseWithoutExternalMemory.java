package ua.melrira.android.magazine;

/**
 * Base activity for activities that do not need SD card to work
 */
public class ActivityBaseWithoutExternalMemory extends ActivityBase {

	/**
	 * Skips the SD card check, so the base class never calls onReadyForInitialization for these
	 * activities.
	 */
	@Override
	protected void checkIfCanRunInThisEnvironment() {
		//Do nothing
	}
	
	@Override
	protected void onReadyForInitialization() {
		//nothing
	}
	
}
