/*
 * Starts the vehicle list in favorites mode by flagging the intent before the base onCreate, and
 * finishes any open VehicleActivity.
 */
package ua.melrira.android.magazine;

import android.os.Bundle;

public class FavoritesActivity extends VehicleListActivity
{
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        getIntent().putExtra("startedAsFavorites", true); 
        super.onCreate(savedInstanceState);
        if ( VehicleActivity.activity != null ) {
        	VehicleActivity.activity.finish();
        }
	}
}
