package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * The host's page "add a place" for the rubric in classSelected: its opening hours, chosen in
 * MyDialogFragment_hoursSelection and kept in the preferences "new_place_text_parameters", and
 * its photo, taken by ImageCaptureStartActivity.
 */
public class AddPlaceFragment extends SherlockFragment {

	/** Name of the rubric (Statica.FIRMS_NAMES) the place is added to. */
	public static String classSelected;

	/** A time picker was changed since it opened. */
	static boolean bEt_Edited = false;
	/** A press began on one of the dialog's controls; its move or release acts once. */
	static boolean bClickStart = false;
	static boolean bPresetsCloseBtnCloseShouldBeVisible = false;
	/** Row and set (1 or 2) of the fields the time pickers edit. */
	static int iEt_Index = -1;
	static int iEt_set = 1;
	/** Set shown in the dialog: 1 (4 rows) or 2 (8 rows). */
	static int activeSet = 1;
	/** Preset of the set open in the dialog (0-3 the first set, 4 the second) and of the saved one. */
	static int iOpenPreset = 0;
	static int iSelectedPreset = 0;

	static String newHoursDescription = "";
	static String newHoursDescription2 = "";
	static String savedHoursDescription = "";
	static String savedHoursDescription2 = "";
	/** The one-line form of the last description built. */
	static String description2 = "";
	/** The rows of a set as tmpStoreHoursSettings() writes them. */
	static String sTmpSavedHoursSettings = "";

	static EditText editTextHours;
	static MyDialogFragment_hoursSelection newHoursDialogFragment;

	private static final int REQUEST_PHOTO = 1;
	private ImageView mPhotoView;
	private String mPhotoFileName;

	public AddPlaceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.addplace_fragment, container, false);

		TextView tvRubric = (TextView) v.findViewById(R.id.addplace_fragmentTextViewRubric);
		for (int i = 0; i < Statica.FIRMS_NAMES.length; i++) {
			if (Statica.FIRMS_NAMES[i].equals(classSelected)) {
				tvRubric.setText(Statica.FIRMS_TITLES[i]);
			}
		}

		SharedPreferences settingsParameters = getActivity().getSharedPreferences("new_place_text_parameters", 0);
		savedHoursDescription = settingsParameters.getString("downtime", "");
		savedHoursDescription2 = settingsParameters.getString("downtime2", "");

		editTextHours = (EditText) v.findViewById(R.id.addplace_fragmentEditTextHours);
		editTextHours.setText(savedHoursDescription);
		editTextHours.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MyLog.v(AddPlaceFragment.class.getName(), "---- editTextHours onClick");
				newHoursDialogFragment = new MyDialogFragment_hoursSelection();
				newHoursDialogFragment.show(getFragmentManager(), "hours");
			}
		});

		mPhotoView = (ImageView) v.findViewById(R.id.addplace_fragmentImageViewPhoto);
		showPhoto();
		Button btnPhoto = (Button) v.findViewById(R.id.addplace_fragmentButtonPhoto);
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivityForResult(new Intent(getActivity(), ImageCaptureStartActivity.class), REQUEST_PHOTO);
			}
		});
		return v;
	}

	/**
	 * Takes the file of the photo taken.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
			mPhotoFileName = data.getStringExtra("img_file_name");
			MyLog.v(getClass().getName(), "---- onActivityResult, photo: " + mPhotoFileName);
			showPhoto();
		}
	}

	/**
	 * Shows the photo, scaled down to at most 512 pixels wide.
	 */
	private void showPhoto() {
		if (mPhotoFileName == null || mPhotoView == null) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mPhotoFileName, options);
		options.inSampleSize = Math.max(1, options.outWidth / 512);
		options.inJustDecodeBounds = false;
		mPhotoView.setImageBitmap(BitmapFactory.decodeFile(mPhotoFileName, options));
		mPhotoView.setVisibility(View.VISIBLE);
	}

	/**
	 * The opening hours of the set shown (activeSet), one checked row a line, as
	 * "Пн–Пт: 09:00–18:00"; an empty field counts with its hint. The same rows on one line go
	 * to description2.
	 */
	static String construct_selected_hours_description() {
		CheckBox[] cb = activeSet == 1 ? MyDialogFragment_hoursSelection.cb_set1 : MyDialogFragment_hoursSelection.cb_set2;
		TextView[] tv = activeSet == 1 ? MyDialogFragment_hoursSelection.tv_set1 : MyDialogFragment_hoursSelection.tv_set2;
		EditText[] etStart = activeSet == 1 ? MyDialogFragment_hoursSelection.et_set1_start : MyDialogFragment_hoursSelection.et_set2_start;
		EditText[] etStop = activeSet == 1 ? MyDialogFragment_hoursSelection.et_set1_stop : MyDialogFragment_hoursSelection.et_set2_stop;
		StringBuilder lines = new StringBuilder();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < cb.length; i++) {
			if (!cb[i].isChecked()) {
				continue;
			}
			String start = textOrHint(etStart[i]);
			String stop = textOrHint(etStop[i]);
			String row = textOrHint(tv[i]) + ": ";
			if (start.equals("00:00") && stop.equals("00:00")) {
				row += tv[i].getResources().getString(R.string.addplace_hours_round_the_clock);
			} else {
				row += start + "–" + stop;
			}
			lines.append(lines.length() > 0 ? "\n" : "").append(row);
			line.append(line.length() > 0 ? "; " : "").append(row);
		}
		description2 = line.toString();
		return lines.toString();
	}

	private static String textOrHint(TextView tv) {
		String s = tv.getText().toString();
		return s.length() > 0 ? s : String.valueOf(tv.getHint());
	}

	/**
	 * The opening-hours dialog. It opens on the presets, or on the saved set when there is one.
	 * A preset fills one of the two sets of rows (check box, day, start and stop); a tap on a
	 * time opens the two 24-hour pickers over the rows. The listeners are the classes
	 * HoursPresetTouchListener, PresetsTouchListener, HoursSet*TouchListener, *PickerTouchListener,
	 * HoursPickerOkTouchListener and HoursTimeChangeListener(Alt).
	 */
	public static class MyDialogFragment_hoursSelection extends DialogFragment {

		/** Default start and stop times of the rows, shown as hints. */
		private static final String[][] SET1_HINTS = { { "09:00", "18:00" }, { "09:00", "15:00" }, { "09:00", "15:00" }, { "13:00", "14:00" } };
		private static final String[][] SET2_HINTS = { { "09:00", "18:00" }, { "09:00", "18:00" }, { "09:00", "18:00" }, { "09:00", "18:00" },
				{ "09:00", "18:00" }, { "09:00", "15:00" }, { "09:00", "15:00" }, { "13:00", "14:00" } };

		static CheckBox[] cb_set1, cb_set2;
		static TextView[] tv_set1, tv_set2;
		static EditText[] et_set1_start, et_set1_stop, et_set2_start, et_set2_stop;
		static EditText et_hours_selected;
		static LinearLayout ll_CancelAndOk;

		/** The pair of time fields the pickers edit. */
		EditText et_start_edited, et_stop_edited;

		public MyDialogFragment_hoursSelection() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(STYLE_NO_TITLE, 0);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.addplace_hours_dialog, container, false);
			TextView titleField = (TextView) v.findViewById(R.id.addplace_hoursTextViewTitle);
			et_hours_selected = (EditText) v.findViewById(R.id.addplace_hoursEditTextSelected);
			LinearLayout llDialog_presets_innner = (LinearLayout) v.findViewById(R.id.addplace_hoursLinearLayoutPresets);
			TableLayout tl_set1 = (TableLayout) v.findViewById(R.id.addplace_hoursTableLayoutSet1);
			TableLayout tl_set2 = (TableLayout) v.findViewById(R.id.addplace_hoursTableLayoutSet2);
			LinearLayout llDialog_hours_picker = (LinearLayout) v.findViewById(R.id.addplace_hoursLinearLayoutPicker);
			TimePicker24Hours time_picker1 = (TimePicker24Hours) v.findViewById(R.id.addplace_hoursTimePicker1);
			TimePicker24Hours time_picker2 = (TimePicker24Hours) v.findViewById(R.id.addplace_hoursTimePicker2);
			TextView tv_close_time_picker_dialog = (TextView) v.findViewById(R.id.addplace_hoursTextViewPickerClose);
			LinearLayout llDialog_time_picker_OKCancel = (LinearLayout) v.findViewById(R.id.addplace_hoursLinearLayoutPickerOkCancel);
			ll_CancelAndOk = (LinearLayout) v.findViewById(R.id.addplace_hoursLinearLayoutCancelAndOk);
			Button btn_close_hours_sets_dialog = (Button) v.findViewById(R.id.addplace_hoursButtonClose);

			String[] presets = getResources().getStringArray(R.array.addplace_hours_presets);
			for (int i = 0; i < presets.length; i++) {
				TextView tvPreset = (TextView) inflater.inflate(R.layout.addplace_hours_preset, llDialog_presets_innner, false);
				tvPreset.setText(presets[i]);
				tvPreset.setOnTouchListener(new HoursPresetTouchListener(this, btn_close_hours_sets_dialog, i, tl_set1, tl_set2,
						titleField, llDialog_presets_innner));
				llDialog_presets_innner.addView(tvPreset);
			}

			String[] days1 = getResources().getStringArray(R.array.addplace_hours_set1_days);
			String[] days2 = getResources().getStringArray(R.array.addplace_hours_set2_days);
			cb_set1 = new CheckBox[days1.length];
			tv_set1 = new TextView[days1.length];
			et_set1_start = new EditText[days1.length];
			et_set1_stop = new EditText[days1.length];
			cb_set2 = new CheckBox[days2.length];
			tv_set2 = new TextView[days2.length];
			et_set2_start = new EditText[days2.length];
			et_set2_stop = new EditText[days2.length];
			for (int i = 0; i < days1.length; i++) {
				TableRow row = addRow(inflater, tl_set1, days1[i], SET1_HINTS[i]);
				cb_set1[i] = (CheckBox) row.getChildAt(0);
				tv_set1[i] = (TextView) row.getChildAt(1);
				et_set1_start[i] = (EditText) row.getChildAt(2);
				et_set1_stop[i] = (EditText) row.getChildAt(3);
				et_set1_start[i].setOnTouchListener(new HoursSet1StartTouchListener(this, i, time_picker1, time_picker2,
						llDialog_time_picker_OKCancel, tv_close_time_picker_dialog, llDialog_hours_picker));
				et_set1_stop[i].setOnTouchListener(new HoursSet1StopTouchListener(this, i, time_picker1, time_picker2,
						llDialog_time_picker_OKCancel, tv_close_time_picker_dialog, llDialog_hours_picker));
			}
			for (int i = 0; i < days2.length; i++) {
				TableRow row = addRow(inflater, tl_set2, days2[i], SET2_HINTS[i]);
				cb_set2[i] = (CheckBox) row.getChildAt(0);
				tv_set2[i] = (TextView) row.getChildAt(1);
				et_set2_start[i] = (EditText) row.getChildAt(2);
				et_set2_stop[i] = (EditText) row.getChildAt(3);
				et_set2_start[i].setOnTouchListener(new HoursSet2TimeTouchListener(this, i, time_picker1, time_picker2,
						llDialog_time_picker_OKCancel, tv_close_time_picker_dialog, llDialog_hours_picker));
				// the stop field opens the pickers just as the start field does
				et_set2_stop[i].setOnTouchListener(new HoursSet2TimeTouchListener(this, i, time_picker1, time_picker2,
						llDialog_time_picker_OKCancel, tv_close_time_picker_dialog, llDialog_hours_picker));
			}

			time_picker1.setOnTimeChangedListener(new HoursTimeChangeListener(this, tv_close_time_picker_dialog, llDialog_time_picker_OKCancel));
			time_picker2.setOnTimeChangedListener(new HoursTimeChangeListenerAlt(this, tv_close_time_picker_dialog, llDialog_time_picker_OKCancel));
			tv_close_time_picker_dialog.setOnTouchListener(new TimePickerTouchListener(this, tv_close_time_picker_dialog, llDialog_hours_picker));
			v.findViewById(R.id.addplace_hoursTextViewPickerCancel).setOnTouchListener(new HoursPickerTouchListener(this, llDialog_hours_picker));
			v.findViewById(R.id.addplace_hoursTextViewPickerOk).setOnTouchListener(new HoursPickerOkTouchListener(this,
					tv_close_time_picker_dialog, llDialog_hours_picker, btn_close_hours_sets_dialog, time_picker1, time_picker2));
			v.findViewById(R.id.addplace_hoursTextViewBack).setOnTouchListener(new HoursSetBackTouchListener(this, tl_set1, tl_set2, titleField,
					llDialog_presets_innner, btn_close_hours_sets_dialog));
			v.findViewById(R.id.addplace_hoursTextViewOk).setOnTouchListener(new HoursSetOkTouchListener(this));
			btn_close_hours_sets_dialog.setOnTouchListener(new PresetsTouchListener(this, llDialog_presets_innner, titleField, tl_set1, tl_set2,
					btn_close_hours_sets_dialog));

			// The saved set is shown as it was saved; without one the presets are shown.
			String saved = getActivity().getSharedPreferences("new_place_text_parameters", 0).getString("downtime_parameters", "");
			if (saved.length() > 0) {
				restoreHoursSettings(saved);
				titleField.setText(R.string.addplace_hours_title_hours);
				(activeSet == 1 ? tl_set1 : tl_set2).setVisibility(View.VISIBLE);
				llDialog_presets_innner.setVisibility(View.INVISIBLE);
				et_hours_selected.setText(savedHoursDescription);
				et_hours_selected.setVisibility(View.VISIBLE);
				ll_CancelAndOk.setVisibility(View.VISIBLE);
				btn_close_hours_sets_dialog.setVisibility(View.INVISIBLE);
			}
			return v;
		}

		/**
		 * Adds a row of a set: check box, day (as the label's hint), start and stop (their hints
		 * the default times).
		 */
		private TableRow addRow(LayoutInflater inflater, TableLayout table, String day, String[] hints) {
			TableRow row = (TableRow) inflater.inflate(R.layout.addplace_hours_row, table, false);
			((TextView) row.getChildAt(1)).setHint(day);
			((TextView) row.getChildAt(2)).setHint(hints[0]);
			((TextView) row.getChildAt(3)).setHint(hints[1]);
			table.addView(row);
			return row;
		}

		/**
		 * Two digits, as in "09".
		 */
		String pad(int c) {
			return c >= 10 ? String.valueOf(c) : "0" + c;
		}

		/**
		 * Writes the preset and the rows of its set into sTmpSavedHoursSettings as
		 * "set|checked,start,stop|..." (checked 1 or 0).
		 */
		void tmpStoreHoursSettings(int preset) {
			CheckBox[] cb = preset < 4 ? cb_set1 : cb_set2;
			EditText[] etStart = preset < 4 ? et_set1_start : et_set2_start;
			EditText[] etStop = preset < 4 ? et_set1_stop : et_set2_stop;
			StringBuilder sb = new StringBuilder().append(preset);
			for (int i = 0; i < cb.length; i++) {
				sb.append('|').append(cb[i].isChecked() ? 1 : 0).append(',').append(etStart[i].getText()).append(',').append(etStop[i].getText());
			}
			sTmpSavedHoursSettings = sb.toString();
		}

		/**
		 * Fills the rows from what tmpStoreHoursSettings() wrote, and makes its set the one shown.
		 */
		private void restoreHoursSettings(String settings) {
			String[] rows = settings.split("\\|");
			iOpenPreset = iSelectedPreset = Integer.parseInt(rows[0]);
			activeSet = iOpenPreset < 4 ? 1 : 2;
			CheckBox[] cb = activeSet == 1 ? cb_set1 : cb_set2;
			TextView[] tv = activeSet == 1 ? tv_set1 : tv_set2;
			EditText[] etStart = activeSet == 1 ? et_set1_start : et_set2_start;
			EditText[] etStop = activeSet == 1 ? et_set1_stop : et_set2_stop;
			for (int i = 0; i < cb.length && i + 1 < rows.length; i++) {
				String[] fields = rows[i + 1].split(",", -1);
				cb[i].setChecked(fields[0].equals("1"));
				tv[i].setText(cb[i].isChecked() ? tv[i].getHint() : "");
				etStart[i].setText(fields[1]);
				etStop[i].setText(fields[2]);
			}
		}
	}
}
