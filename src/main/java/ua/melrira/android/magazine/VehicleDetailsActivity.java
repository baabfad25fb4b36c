/*
 * Shows vehicle details by inflating its layout; all other behaviour comes from the base activity.
 */
package ua.melrira.android.magazine;

import android.os.Bundle;

public class VehicleDetailsActivity extends ActivityBaseWithoutExternalMemory {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_details);
	}
}
