/*
 * Displays the activity_form_submission layout on creation and adds nothing else to its base
 * activity.
 */
package ua.melrira.android.magazine;

import android.os.Bundle;

public class FormSubmissionActivity extends ActivityBaseWithoutExternalMemory{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_submission);
	}
}
