/*
 * Turns a touch on one entry of a working-hours preset list into a filled-in hours table. Each
 * listener holds a preset index and the dialog views it switches. On the first MOVE after DOWN, or
 * on an UP with no MOVE in between, it writes fixed check states, labels and start/stop times into
 * the static row arrays of MyDialogFragment_hoursSelection. It then hides the preset list and
 * shows the chosen table with the Cancel/OK bar. Progress of the press is kept in the static
 * bClickStart of AddPlaceFragment, shared by every instance, and the choice is left in the statics
 * activeSet and iOpenPreset. The static arrays and views of MyDialogFragment_hoursSelection must
 * be set before the first touch, as they are read without checks.
 */
package ua.melrira.android.magazine.newdesign;

import static ua.melrira.android.magazine.newdesign.AddPlaceFragment.activeSet;
import static ua.melrira.android.magazine.newdesign.AddPlaceFragment.bClickStart;
import static ua.melrira.android.magazine.newdesign.AddPlaceFragment.iOpenPreset;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.newdesign.AddPlaceFragment.MyDialogFragment_hoursSelection;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Keeps no gesture state of its own: the only fields are final references, and everything that
 * changes during a press lives in AddPlaceFragment statics.
 */
class HoursPresetTouchListener implements OnTouchListener{

	/**
	 * Picks the preset. Values 0, 1, 2 and 3 each have a case that fills the first table, and
	 * every other value, negative ones included, takes the default case that empties the second
	 * table.
	 */
	private final int _i;
	/**
	 * First of the two tables switched by activeSet after a preset is applied; exactly one of the
	 * pair is left VISIBLE.
	 */
	private final TableLayout tl_set1;
	/**
	 * Second table, shown only when the default preset sets activeSet to 2.
	 */
	private final TableLayout tl_set2;
	/**
	 * Title view whose text is replaced with a fixed string once a preset is chosen.
	 */
	private final TextView titleField;
	/**
	 * Made visible at the start of a selection and hidden at its end, so after a preset is applied
	 * it is hidden while the Cancel/OK bar shows.
	 */
	private final Button btn_close_hours_sets_dialog;
	/**
	 * Container of the preset list, made INVISIBLE after a selection.
	 */
	private final LinearLayout llDialog_presets_innner;
	
	final MyDialogFragment_hoursSelection hoursSelection;
	
	/**
	 * Only stores its arguments. None of the views is touched until onTouch runs, so they need
	 * only be non-null by the first touch.
	 */
	HoursPresetTouchListener(MyDialogFragment_hoursSelection hoursSelection, 
			Button btn_close_hours_sets_dialog, final int _i, TableLayout tl_set1, TableLayout tl_set2,
			TextView titleField, LinearLayout llDialog_presets_innner) {
		this.hoursSelection = hoursSelection;
		this.btn_close_hours_sets_dialog = btn_close_hours_sets_dialog;
		this._i = _i;
		this.tl_set1 = tl_set1;
		this.tl_set2 = tl_set2;
		this.titleField = titleField;
		this.llDialog_presets_innner = llDialog_presets_innner;
	}
	
	/**
	 * Returns true only when it acted on the event: always for ACTION_DOWN, and for ACTION_MOVE or
	 * ACTION_UP only while bClickStart is still set. Example: for DOWN, MOVE, UP the preset is
	 * applied on the MOVE, which clears bClickStart, so the UP returns false and does nothing. For
	 * DOWN, UP it is applied on the UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Stays false for cancel and other actions, and for a MOVE or UP arriving after
		// bClickStart was cleared.
		boolean bDone = false;
		
		// Each event is logged twice at verbose level, the second line with the raw action code,
		// so a drag writes two lines per MOVE.
		MyLog.v(this.getClass().getName(), "---- tv_hours_dialog_preset "
				+ " onTouch");
		MyLog.v(this.getClass().getName(), "---- tv_hours_dialog_preset "
				+ " event=" + event.getAction());
		// getAction() is compared whole, without masking the pointer index, so multi-touch actions
		// such as ACTION_POINTER_DOWN land in the default case, which resets the press.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true for DOWN is what makes Android deliver the later MOVE and UP events
			// of this gesture to the listener; with false neither would arrive.
			bDone = true;
			// Pressed highlight, replaced by white on the acting MOVE or UP and on cancel.
			v.setBackgroundColor(Color.rgb(0x33, 0xB5, 0xE5));
			// Static flag, so the armed state is the same one every instance of this listener
			// reads.
			bClickStart = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the first MOVE after DOWN acts, because the flag is cleared below. Any movement
			// at all counts, so a press with a slight slide applies the preset here, not on UP.
			if( bClickStart ) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
				// Both of these settings are reversed at the end of this branch, so once the call
				// returns the Cancel/OK bar is visible and the close button hidden.
				MyDialogFragment_hoursSelection.ll_CancelAndOk.setVisibility(View.INVISIBLE);
				btn_close_hours_sets_dialog.setVisibility(View.VISIBLE);
				// Cleared before the preset is written, so later events of the same press cannot
				// apply it a second time.
				bClickStart = false;
				bDone = true;
				// The row indices below are fixed. The first table's arrays must hold at least 4
				// entries and the second table's at least 8, or an ArrayIndexOutOfBoundsException
				// stops the update partway.
				switch( _i ) {
				// Rows 0 to 2 are checked, take their label from the hint and get 00:00 for both
				// start and stop; row 3 is unchecked and emptied.
				case 0: // круглосуточно, без выходных
					activeSet = 1;
					// iOpenPreset records the preset, 0 to 4, for the OK and back handlers.
					iOpenPreset = 0;
					MyDialogFragment_hoursSelection.cb_set1[0].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[0].setText(MyDialogFragment_hoursSelection.tv_set1[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[0].setText("00:00");
					MyDialogFragment_hoursSelection.et_set1_stop[0].setText("00:00");
					MyDialogFragment_hoursSelection.cb_set1[1].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[1].setText(MyDialogFragment_hoursSelection.tv_set1[1].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[1].setText("00:00");
					MyDialogFragment_hoursSelection.et_set1_stop[1].setText("00:00");
					MyDialogFragment_hoursSelection.cb_set1[2].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[2].setText(MyDialogFragment_hoursSelection.tv_set1[2].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[2].setText("00:00");
					MyDialogFragment_hoursSelection.et_set1_stop[2].setText("00:00");
					// Each first-table preset clears row 3, so nothing typed there earlier
					// survives the selection.
					MyDialogFragment_hoursSelection.cb_set1[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[3].setText("");
					break;
				// Only row 0 is checked, and its start and stop come from the hints of its own
				// edit fields; rows 1 to 3 are unchecked and emptied.
				case 1: // только первая строка, время из подсказок
					activeSet = 1;
					iOpenPreset = 1;
					MyDialogFragment_hoursSelection.cb_set1[0].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[0].setText(MyDialogFragment_hoursSelection.tv_set1[0].getHint());
					// The hint is copied in as text, so it becomes real field content rather than
					// placeholder text.
					MyDialogFragment_hoursSelection.et_set1_start[0].setText(MyDialogFragment_hoursSelection.et_set1_start[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_stop[0].setText(MyDialogFragment_hoursSelection.et_set1_stop[0].getHint());
					MyDialogFragment_hoursSelection.cb_set1[1].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[1].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[1].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[1].setText("");
					MyDialogFragment_hoursSelection.cb_set1[2].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[2].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[2].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[2].setText("");
					MyDialogFragment_hoursSelection.cb_set1[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[3].setText("");
					break;
				// Row 0 takes its times from its hints, while rows 1 and 2 get 09:00 to 18:00 and
				// row 3 is emptied.
				case 2: // 9:00 - 18:00, без выходных 
					activeSet = 1;
					iOpenPreset = 2;
					MyDialogFragment_hoursSelection.cb_set1[0].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[0].setText(MyDialogFragment_hoursSelection.tv_set1[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[0].setText(MyDialogFragment_hoursSelection.et_set1_start[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_stop[0].setText(MyDialogFragment_hoursSelection.et_set1_stop[0].getHint());
					MyDialogFragment_hoursSelection.cb_set1[1].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[1].setText(MyDialogFragment_hoursSelection.tv_set1[1].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[1].setText("09:00");
					MyDialogFragment_hoursSelection.et_set1_stop[1].setText("18:00");
					MyDialogFragment_hoursSelection.cb_set1[2].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[2].setText(MyDialogFragment_hoursSelection.tv_set1[2].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[2].setText("09:00");
					MyDialogFragment_hoursSelection.et_set1_stop[2].setText("18:00");
					MyDialogFragment_hoursSelection.cb_set1[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[3].setText("");
					break;
				// Row 0 starts at its hinted time but stops at 20:00; rows 1 and 2 run 09:00 to
				// 15:00 and row 3 is emptied.
				case 3: // первая строка до 20:00, остальные с 9:00 до 15:00
					activeSet = 1;
					iOpenPreset = 3;
					MyDialogFragment_hoursSelection.cb_set1[0].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[0].setText(MyDialogFragment_hoursSelection.tv_set1[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[0].setText(MyDialogFragment_hoursSelection.et_set1_start[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_stop[0].setText("20:00");
					MyDialogFragment_hoursSelection.cb_set1[1].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[1].setText(MyDialogFragment_hoursSelection.tv_set1[1].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[1].setText("09:00");
					MyDialogFragment_hoursSelection.et_set1_stop[1].setText("15:00");
					MyDialogFragment_hoursSelection.cb_set1[2].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[2].setText(MyDialogFragment_hoursSelection.tv_set1[2].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[2].setText("09:00");
					MyDialogFragment_hoursSelection.et_set1_stop[2].setText("15:00");
					MyDialogFragment_hoursSelection.cb_set1[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[3].setText("");
					break;
				// Any _i outside 0 to 3 selects the second table and unchecks and empties all 8 of
				// its rows. The first table is not changed, only hidden below.
				default: // второй набор, все поля пустые
					activeSet = 2;
					iOpenPreset = 4;
					MyDialogFragment_hoursSelection.cb_set2[0].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[0].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[0].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[0].setText("");
					MyDialogFragment_hoursSelection.cb_set2[1].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[1].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[1].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[1].setText("");
					MyDialogFragment_hoursSelection.cb_set2[2].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[2].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[2].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[2].setText("");
					MyDialogFragment_hoursSelection.cb_set2[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[3].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[3].setText("");
					MyDialogFragment_hoursSelection.cb_set2[4].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[4].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[4].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[4].setText("");
					MyDialogFragment_hoursSelection.cb_set2[5].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[5].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[5].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[5].setText("");
					MyDialogFragment_hoursSelection.cb_set2[6].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[6].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[6].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[6].setText("");
					MyDialogFragment_hoursSelection.cb_set2[7].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[7].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[7].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[7].setText("");
					break;
				}
				// кликнуть на OK, то есть показать выбранный вариант полностью...  
				  if( activeSet == 1 ) {
					  // activeSet decides which table is shown. The other table is made
					  // INVISIBLE, which hides it but keeps its space in the layout.
					  tl_set1.setVisibility( View.VISIBLE );
					  // With activeSet 1 the second table is hidden whatever it held.
					  tl_set2.setVisibility( View.INVISIBLE );
				  }
				  else {
					  // Reached only after the default case, the one place that sets activeSet to
					  // 2.
					  tl_set1.setVisibility( View.INVISIBLE );
					  tl_set2.setVisibility( View.VISIBLE );
				  }
				  // GONE, unlike INVISIBLE, removes the field from the layout so it leaves no gap.
				  MyDialogFragment_hoursSelection.et_hours_selected.setVisibility(EditText.GONE);
				  // Fixed title text replaces whatever the title showed while the list was open.
				  titleField.setText("Время работы");
				  // Hides the preset list. Since INVISIBLE is used, its space is kept.
				  llDialog_presets_innner.setVisibility(LinearLayout.INVISIBLE);
				  // Final visibility of the Cancel/OK bar for this selection, overriding the
				  // INVISIBLE set at the start of the branch.
				  MyDialogFragment_hoursSelection.ll_CancelAndOk.setVisibility(LinearLayout.VISIBLE);
				  btn_close_hours_sets_dialog.setVisibility(View.INVISIBLE);
				  // In touch mode requestFocus() fails for a view that is not focusable in touch
				  // mode, so this has to come first for the next line to move focus to the bar.
				  MyDialogFragment_hoursSelection.ll_CancelAndOk.setFocusableInTouchMode(true);
				  MyDialogFragment_hoursSelection.ll_CancelAndOk.requestFocus();
				}
			// The break sits outside the if, so a MOVE after the flag was cleared changes nothing
			// and returns false.
			break;
		// The UP branch repeats the MOVE branch step for step. A change to any preset or to the
		// visibility steps must be made in both, or a tap and a slight slide would give different
		// results.
		case MotionEvent.ACTION_UP:
			// Reached only when no ACTION_MOVE has arrived since ACTION_DOWN. It repeats the MOVE
			// selection.
			if( bClickStart ) {
				bDone = true;
				// Restores white in place of the pressed highlight.
				v.setBackgroundColor(Color.rgb(255, 255, 255));
				MyDialogFragment_hoursSelection.ll_CancelAndOk.setVisibility(View.INVISIBLE);
				btn_close_hours_sets_dialog.setVisibility(View.VISIBLE);
				// Cleared so the flag is not left set for the next gesture.
				bClickStart = false;
				// Same index mapping as the MOVE branch: 0 to 3 fill rows of the first table,
				// every other value clears the second.
				switch( _i ) {
				case 0: // круглосуточно, без выходных
					activeSet = 1;
					iOpenPreset = 0;
					MyDialogFragment_hoursSelection.cb_set1[0].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[0].setText(MyDialogFragment_hoursSelection.tv_set1[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[0].setText("00:00");
					MyDialogFragment_hoursSelection.et_set1_stop[0].setText("00:00");
					MyDialogFragment_hoursSelection.cb_set1[1].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[1].setText(MyDialogFragment_hoursSelection.tv_set1[1].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[1].setText("00:00");
					MyDialogFragment_hoursSelection.et_set1_stop[1].setText("00:00");
					MyDialogFragment_hoursSelection.cb_set1[2].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[2].setText(MyDialogFragment_hoursSelection.tv_set1[2].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[2].setText("00:00");
					MyDialogFragment_hoursSelection.et_set1_stop[2].setText("00:00");
					// As in the MOVE branch, row 3 is emptied for the first-table presets.
					MyDialogFragment_hoursSelection.cb_set1[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[3].setText("");
					break;
				case 1: // только первая строка, время из подсказок
					activeSet = 1;
					iOpenPreset = 1;
					MyDialogFragment_hoursSelection.cb_set1[0].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[0].setText(MyDialogFragment_hoursSelection.tv_set1[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[0].setText(MyDialogFragment_hoursSelection.et_set1_start[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_stop[0].setText(MyDialogFragment_hoursSelection.et_set1_stop[0].getHint());
					MyDialogFragment_hoursSelection.cb_set1[1].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[1].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[1].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[1].setText("");
					MyDialogFragment_hoursSelection.cb_set1[2].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[2].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[2].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[2].setText("");
					MyDialogFragment_hoursSelection.cb_set1[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[3].setText("");
					break;
				case 2: // 9:00 - 18:00, без выходных 
					activeSet = 1;
					iOpenPreset = 2;
					MyDialogFragment_hoursSelection.cb_set1[0].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[0].setText(MyDialogFragment_hoursSelection.tv_set1[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[0].setText(MyDialogFragment_hoursSelection.et_set1_start[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_stop[0].setText(MyDialogFragment_hoursSelection.et_set1_stop[0].getHint());
					MyDialogFragment_hoursSelection.cb_set1[1].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[1].setText(MyDialogFragment_hoursSelection.tv_set1[1].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[1].setText("09:00");
					MyDialogFragment_hoursSelection.et_set1_stop[1].setText("18:00");
					MyDialogFragment_hoursSelection.cb_set1[2].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[2].setText(MyDialogFragment_hoursSelection.tv_set1[2].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[2].setText("09:00");
					MyDialogFragment_hoursSelection.et_set1_stop[2].setText("18:00");
					MyDialogFragment_hoursSelection.cb_set1[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[3].setText("");
					break;
				case 3: // первая строка до 20:00, остальные с 9:00 до 15:00
					activeSet = 1;
					iOpenPreset = 3;
					MyDialogFragment_hoursSelection.cb_set1[0].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[0].setText(MyDialogFragment_hoursSelection.tv_set1[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[0].setText(MyDialogFragment_hoursSelection.et_set1_start[0].getHint());
					MyDialogFragment_hoursSelection.et_set1_stop[0].setText("20:00");
					MyDialogFragment_hoursSelection.cb_set1[1].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[1].setText(MyDialogFragment_hoursSelection.tv_set1[1].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[1].setText("09:00");
					MyDialogFragment_hoursSelection.et_set1_stop[1].setText("15:00");
					MyDialogFragment_hoursSelection.cb_set1[2].setChecked(true);
					MyDialogFragment_hoursSelection.tv_set1[2].setText(MyDialogFragment_hoursSelection.tv_set1[2].getHint());
					MyDialogFragment_hoursSelection.et_set1_start[2].setText("09:00");
					MyDialogFragment_hoursSelection.et_set1_stop[2].setText("15:00");
					MyDialogFragment_hoursSelection.cb_set1[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set1[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set1_stop[3].setText("");
					break;
				default: // второй набор, все поля пустые
					// Setting 2 here makes the visibility step below show tl_set2 and hide
					// tl_set1.
					activeSet = 2;
					iOpenPreset = 4;
					MyDialogFragment_hoursSelection.cb_set2[0].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[0].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[0].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[0].setText("");
					MyDialogFragment_hoursSelection.cb_set2[1].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[1].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[1].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[1].setText("");
					MyDialogFragment_hoursSelection.cb_set2[2].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[2].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[2].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[2].setText("");
					MyDialogFragment_hoursSelection.cb_set2[3].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[3].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[3].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[3].setText("");
					MyDialogFragment_hoursSelection.cb_set2[4].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[4].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[4].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[4].setText("");
					MyDialogFragment_hoursSelection.cb_set2[5].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[5].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[5].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[5].setText("");
					MyDialogFragment_hoursSelection.cb_set2[6].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[6].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[6].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[6].setText("");
					MyDialogFragment_hoursSelection.cb_set2[7].setChecked(false);
					MyDialogFragment_hoursSelection.tv_set2[7].setText("");
					MyDialogFragment_hoursSelection.et_set2_start[7].setText("");
					MyDialogFragment_hoursSelection.et_set2_stop[7].setText("");
					break;
				}
				// кликнуть на OK, то есть показать выбранный вариант полностью...  
				  if( activeSet == 1 ) {
					  // Same table switch as in the MOVE branch, driven by the activeSet just
					  // chosen.
					  tl_set1.setVisibility( View.VISIBLE );
					  tl_set2.setVisibility( View.INVISIBLE );
				  }
				  else {
					  tl_set1.setVisibility( View.INVISIBLE );
					  tl_set2.setVisibility( View.VISIBLE );
				  }
				  // The summary field is removed from the layout, as after a MOVE selection.
				  MyDialogFragment_hoursSelection.et_hours_selected.setVisibility(EditText.GONE);
				  titleField.setText("Время работы");
				  llDialog_presets_innner.setVisibility(LinearLayout.INVISIBLE);
				  // Ends with the Cancel/OK bar visible, undoing the INVISIBLE set at the top of
				  // this branch.
				  MyDialogFragment_hoursSelection.ll_CancelAndOk.setVisibility(LinearLayout.VISIBLE);
				  btn_close_hours_sets_dialog.setVisibility(View.INVISIBLE);
				  MyDialogFragment_hoursSelection.ll_CancelAndOk.setFocusableInTouchMode(true);
				  // Focus goes to the Cancel/OK bar, which was made focusable in touch mode on the
				  // line before.
				  MyDialogFragment_hoursSelection.ll_CancelAndOk.requestFocus();
			}
			// An UP that follows a MOVE selection reaches this break with the flag already cleared
			// and bDone still false.
			break;
		// ACTION_CANCEL, sent for instance when a parent view takes over the gesture, and any
		// unmatched action end the press without applying a preset.
		default: // ACTION_CANCEL и прочие события
			v.setBackgroundColor(Color.rgb(255, 255, 255));
			// Clearing the shared flag keeps a stray MOVE or UP from applying a preset without a
			// fresh DOWN.
			bClickStart = false;
			break;
		}
		
		// A false result lets the view's own touch handling run for that event.
		return bDone;
	}
}
