/*
 * Runs the vehicle list in filter mode: it flags the intent before the base onCreate and finishes
 * any VehicleActivity held in that class's static field. On destroy it strips the filter, search
 * criteria, position and mode extras from its intent.
 */
package ua.melrira.android.magazine;

import android.os.Bundle;

import ua.melrira.android.magazine.utils.MyLog;

public class FilterActivity extends VehicleListActivity
{
    @Override
	public void onCreate( Bundle savedInstanceState )
	{
        getIntent().putExtra("startedAsFilter", true); 
        super.onCreate(savedInstanceState);
        if ( VehicleActivity.activity != null ) {
        	VehicleActivity.activity.finish();
        }
	}
    
    @Override
    protected void onDestroy()
    {
        // The extras are removed only when the intent carries a bundle.
        if (getIntent().getExtras() != null)
        {
            MyLog.v(getClass().getName(),"---- FilterActivity; onDestroy() going to run removeExtra()");
            getIntent().removeExtra("filter");
            getIntent().removeExtra("search_criteria");
            getIntent().removeExtra("position");
            getIntent().removeExtra("startedAsFilter");
        }    	
    	
		super.onDestroy();
    }    
}
