/*
 * Fragment that shows the title held in Statica.firm_proposal_title in its layout's title TextView
 * and exposes its most recently created instance through a static field. onAttach requires the
 * host activity to implement OnFirmProposalFragmentActionListener. onCreateView inflates the
 * layout, restores the saved "curChoice" position and checks for an installed package. setTitle
 * later rewrites the title in the view that was already inflated.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

public class FirmProposalFragment extends SherlockFragment {
	
	/**
	 * Set at the end of each onCreateView, so getFragment returns null until a view has been
	 * created and returns the latest instance afterwards.
	 */
	private static Fragment fragment;
	OnFirmProposalFragmentActionListener mCallbackFirmProposalFragmentAction;
	boolean mDualPane;
	
	private TextView textView_1;

	int mCurCheckPosition = 0;
	
	View v;
	
	private int mSelectedItem = 0;
	private View mSelectedView = null;
	
	public FirmProposalFragment() {
	}
	
	public static Fragment getFragment() {
		return fragment;
	}

	public interface OnFirmProposalFragmentActionListener {
		public void onFirmProposalFragmentAction(String text);
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyLog.v(this.getClass().getName(), "---- onAttach 1");
        try {
        	// The cast fails at attach time if the activity lacks the listener, rather than at the
        	// first callback.
        	mCallbackFirmProposalFragmentAction = (OnFirmProposalFragmentActionListener) activity;
        	MyLog.v(this.getClass().getName(), "---- onAttach 2");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a containing frame there is no view hierarchy to create.
        if (container == null) {
            return null;
        }
        
		v = inflater.inflate(R.layout.fragment_firm_proposal, container, false);

		int mTheme = MyApp.mTheme;
		
		if (savedInstanceState != null) {
			// Defaults to 0 when the key is absent; onSaveInstanceState writes the same key.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}
		
		getDisplay().getWidth();
		int prev_width = getDisplay().getWidth() * 2 / 5;

		WebView streetOrPanoram = ((WebView)v.findViewById(R.id.webViewStreetView));
		
		boolean hasStreetView = hasInstalledPackage("com.google.android.street") == 1;
		
		if(hasStreetView){
			MyLog.v(this.getClass().getName(), "---- hasStreetView == 1");	
		} else {
			MyLog.v(this.getClass().getName(), "---- hasStreetView == 0");
		}
		
		String title = Statica.firm_proposal_title;
		
		MyLog.v(this.getClass().getName(), "---- title = " + title);
		
		textView_1 = ((TextView) v.findViewById(R.id.activity_vehicleTextViewTitle));
		textView_1.setText(title);

		fragment = this;
		return v;
	}
	
	/**
	 * Must run after onCreateView has returned a view; v is null before that, and also when the
	 * container was null.
	 */
	public void setTitle(String title){
		MyLog.v(this.getClass().getName(), "---- setTitle");
		textView_1 = ((TextView) v.findViewById(R.id.activity_vehicleTextViewTitle));
		textView_1.setText(title);
	}
	
	protected Display getDisplay() {
		return ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * Scans every installed package in order and returns 1 on the first exact name match,
	 * otherwise 0; a null or empty name also gives 0.
	 */
	private int hasInstalledPackage(String packageName) {
		int result = 0;
		List<PackageInfo> packs = getActivity().getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (packageName != null && !"".equals(packageName) && packageName.equals(p.packageName)) {
				result = 1; // I dont' need any more info here, just set a flag
				break;
			}
		}
		return result;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position so that the onCreateView of a recreated fragment can read it back.
        outState.putInt("curChoice", mCurCheckPosition);
    }
	
}
