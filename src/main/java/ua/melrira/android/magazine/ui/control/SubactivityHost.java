package ua.melrira.android.magazine.ui.control;

/**
 * An activity that starts subactivities and hands their results to a callback.
 */
public interface SubactivityHost {
	SubactivityCaller getSubactivityCaller();
}
