package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * The page of the host with the firms of the list on a map. A MapActivity can't live in a
 * fragment, so GMap2Activity (GMap2Activity_api2 with Google Play services) runs inside it through
 * a LocalActivityManager. A firm tapped there is kept here for the host's "show firm" item.
 */
@SuppressWarnings("deprecation")
public class FirmsOnMapFragment extends SherlockFragment {

	/** Title of the firm tapped on the map. */
	public static String selectedFirmTitle;
	/** Row of the tapped firm in the firms table. */
	public static Integer currentCheckPosition;

	private static final String MAP_ACTIVITY_ID = "firms_on_map";
	private LocalActivityManager mLocalActivityManager;
	private FrameLayout mMapFrame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapFrame = new FrameLayout(getActivity());
		// A view made again (the pager drops far pages) takes the running map back.
		Activity map = mLocalActivityManager.getActivity(MAP_ACTIVITY_ID);
		if (map != null) {
			View decor = map.getWindow().getDecorView();
			if (decor.getParent() != null) {
				((ViewGroup) decor.getParent()).removeView(decor);
			}
			mMapFrame.addView(decor);
		}
		return mMapFrame;
	}

	/**
	 * (Re)starts the map when the firms changed, so that it shows the current table.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Statica.firmOnMapFragment_updateRequired || mLocalActivityManager.getActivity(MAP_ACTIVITY_ID) == null) {
			MyLog.v(getClass().getName(), "---- onResume: loading the map");
			Statica.firmOnMapFragment_updateRequired = false;
			mMapFrame.removeAllViews();
			mLocalActivityManager.destroyActivity(MAP_ACTIVITY_ID, true);
			View map = mLocalActivityManager.startActivity(MAP_ACTIVITY_ID,
					new Intent(getActivity(), FragmentLayoutSupport.bGoogleAPI2_Ok ? GMap2Activity_api2.class : GMap2Activity.class)).getDecorView();
			mMapFrame.addView(map);
		}
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
