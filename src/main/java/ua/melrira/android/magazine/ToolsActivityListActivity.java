/*
 * Lists activity names from a string-array resource and launches the tapped one by reflection. The
 * row text is joined to the package name to load the class. tweakIntent then adds a default money
 * range or advert extra for two known names and decides whether to wait for a result. Results come
 * back to onActivityResult, which shows the request code, the result code, the intent and every
 * extra in a dialog. If the class cannot be found, an error dialog is shown in place of the
 * launch.
 */
package ua.melrira.android.magazine;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ua.melrira.android.magazine.data.SelectableMoneyRange;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.record.AdvertRecordSurrogate;

public class ToolsActivityListActivity extends ListActivity {
	/**
	 * START launches without a reply. START_FOR_RESULT passes TEST_REQUEST so that the reply
	 * reaches onActivityResult.
	 */
	private static enum ActivityStartMode {
		START, START_FOR_RESULT
	}

	/**
	 * Request code for every for-result launch, shown again as the first number in the result
	 * dialog.
	 */
	private int TEST_REQUEST = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String[] activities = getResources().getStringArray(R.array.tools_activity_list_array);

		// The item layout must be a single TextView, because ArrayAdapter fills it with the name
		// and the click handler casts the row view to TextView.
		setListAdapter(new ArrayAdapter<String>((this), R.layout.tools_activity_list_item, activities));

		final ListView lv = getListView();
		// Typing on the list narrows the rows through the adapter's filter.
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
				// The visible text is used as the class's simple name, so resource entries must
				// match class names in the package exactly.
				showActivity(((TextView) view).getText());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Left empty when there is no intent or no extras, so the dialog then shows only the codes
		// and the intent text.
		String extrasString = "";
		if (data != null) {
			final Bundle extras = data.getExtras();
			if (extras != null) {
				extrasString = extras.toString();
				// After the Bundle's own toString, each extra is added on its own line as "key:
				// value".
				for (String key : extras.keySet())
					extrasString += "\n" + key + ": " + extras.get(key).toString();
			}
		}
		new AlertDialog.Builder(this).setTitle("onActivityResult")
				.setMessage(requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.toString())
						+ "\n" + extrasString)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	protected void showActivity(CharSequence activityClassSimpleName) {
		// Example: the entry "VehicleActivity" becomes getPackageName() + ".VehicleActivity". This
		// resolves only when the application package name matches the Java package of the
		// activities.
		final String fullClassName = getPackageName() + "." + activityClassSimpleName;
		try {
			final Class<?> activityClass = Class.forName(fullClassName);
			final Intent intent = new Intent(this, activityClass);

			// putting range/advert to the intent being prepared

			switch (tweakIntent(intent, activityClassSimpleName)) {
			case START:
				startActivity(intent);
				break;
			case START_FOR_RESULT:
				startActivityForResult(intent, TEST_REQUEST);
				break;
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			new AlertDialog.Builder(this)
					.setTitle(R.string.tools_activity_list_activity_not_foundTitle)
					.setMessage(
							getString(R.string.tools_activity_list_activity_not_foundMessage) + fullClassName
									+ ": " + e.getMessage())
					.setNeutralButton(R.string.tools_activity_list_activity_not_foundNeutralButtonText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Names other than the two checked below get no extras and start with START.
	 */
	private ActivityStartMode tweakIntent(Intent intent, CharSequence activityClassSimpleName) {
		ActivityStartMode startMode = ActivityStartMode.START;

		if (activityClassSimpleName.equals("MoneyRangeSelectionActivity")) {
			final SelectableMoneyRange moneyRange = new SelectableMoneyRange();
			// A new, unset money range is passed under "moneyRange", and the cast makes putExtra
			// store it as a Parcelable.
			intent.putExtra("moneyRange", (Parcelable) moneyRange);
			startMode = ActivityStartMode.START_FOR_RESULT;
		} else if (activityClassSimpleName.equals("VehicleActivity")) {
			// A concrete-valued advert built from a fixed data string, passed under "advert".
			final AdvertRecordSurrogate advert = new AdvertRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE,
					new AdvertRecordSurrogate.Data("1-666638-1"));
			intent.putExtra("advert", (Parcelable) advert);
			startMode = ActivityStartMode.START_FOR_RESULT;
		}
		return startMode;
	}
}
