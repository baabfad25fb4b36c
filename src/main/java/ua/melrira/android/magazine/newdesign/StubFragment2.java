/*
 * Fragment that only inflates the fragment_stub2 layout into its container, with no state or
 * behaviour of its own.
 */
package ua.melrira.android.magazine.newdesign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.melrira.android.magazine.R;

public class StubFragment2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_stub2, container, false);
	}
}
