/*
 * Builds each call row from its section adapter's view, copies hidden fields into the visible
 * title, time-and-phone and address texts, and applies dark colours for any theme value other than
 * 1. updateSelection keeps the row's checkbox and the static selection list in
 * FirmsCallHistoryFragment in step, and shows or hides the fragment's three selection menu items.
 * A tap copies the row's hidden fields into FirmsCallHistoryFragment's static fields, moves the
 * highlight to that row and calls the context, which must implement the action listener.
 */
package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.newdesign.FirmsCallHistoryFragment;
import ua.melrira.android.magazine.newdesign.FragmentLayoutSupport;
import ua.melrira.android.magazine.newdesign.MyApp;

/**
 * The call history in sections, one per day: the sections and headers work as in
 * SectionedListAdapter_FirmsFavorites, the rows are calls. A ticked row's _id is kept in
 * FirmsCallHistoryFragment.listItemsSelected; a tap on a row opens the firm through the host's
 * OnFirmsCallHistoryFragmentActionListener.
 */
public class SectionedListAdapter_CallHistory extends SectionedListAdapter_FirmsFavorites {
	private Context mContext;
	/**
	 * The row last tapped, drawn highlighted; it is null when no row is highlighted, or once its
	 * view has been recycled for another row.
	 */
	private View clickedViewSaved = null;

	public SectionedListAdapter_CallHistory(Context context, Integer _startupMode) {
		super(context, _startupMode);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (String section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size) {
				// Here position has been reduced to the row's place within its own section,
				// counting from 1 because the header is 0, so the first call of any section gives
				// 1; this is the value the listener receives.
				final int itemPosition = position;
				// The section adapter fills the hidden hi_ fields and the lines below only read
				// them, so the layout it inflates must contain every id used here.
				convertView = adapter.getView(position - 1, convertView, parent);
				final TextView timeView = (TextView) convertView.findViewById(R.id.hi_time);
				final TextView phoneView = (TextView) convertView.findViewById(R.id.hi_phone);
				final TextView textview_id = (TextView) convertView.findViewById(R.id.hi_id);
				final TextView address = (TextView) convertView.findViewById(R.id.hi_address);
				final TextView title = (TextView) convertView.findViewById(R.id.hi_title);
				final TextView textViewTitle = (TextView) convertView.findViewById(R.id.itemTitle);
				final TextView textViewPhone = (TextView) convertView.findViewById(R.id.itemPhone);
				final TextView textViewAddress = (TextView) convertView.findViewById(R.id.itemAddress);
				final CheckBox chkBox = (CheckBox) convertView.findViewById(R.id.itemCheckBoxSelected);
				final LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.firmsCallHistoryListItem_Layout);
				// A recycled view that carried the highlight is reset and forgotten, so the
				// highlight does not show on the call now bound into it.
				if (convertView == clickedViewSaved) {
					convertView.setBackgroundColor(Color.rgb(242, 242, 242));
					clickedViewSaved = null;
				}

				// Theme value 1 keeps the layout's own colours; any other value draws the row dark
				// with white text.
				if (MyApp.mTheme != 1) {
					ll.setBackgroundResource(R.drawable.background_black);
					textViewTitle.setTextColor(Color.WHITE);
					textViewPhone.setTextColor(Color.WHITE);
					textViewAddress.setTextColor(Color.WHITE);
				}
				// The box shows the selection, which select-all fills and unselect-all empties, so a
				// row bound again keeps the tick the user gave it.
				chkBox.setChecked(FirmsCallHistoryFragment.listItemsSelected != null
						&& FirmsCallHistoryFragment.listItemsSelected.contains(Integer.valueOf(textview_id.getText().toString())));
				// Passing the box's state through updateSelection again never adds an id twice or
				// removes one that is absent, but it refreshes the menu items. hi_id must hold an
				// integer, or Integer.valueOf throws.
				updateSelection(chkBox.isChecked(), Integer.valueOf(textview_id.getText().toString()));

				// By the time onClick runs the box has already toggled, so its new state is what
				// gets stored.
				chkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						updateSelection(((CheckBox) v).isChecked(), Integer.valueOf(textview_id.getText().toString()));
					}
				});

				textViewTitle.setText(title.getText());
				// Time and phone share one line, separated by two spaces.
				textViewPhone.setText(timeView.getText() + "  " + phoneView.getText());
				textViewAddress.setText(address.getText());

				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The row's hidden fields are read back from the clicked view itself.
						FirmsCallHistoryFragment.selected_firmWWW = hidden(v, R.id.hi_WWW);
						FirmsCallHistoryFragment.selected_firmPhones = hidden(v, R.id.hi_phones);
						FirmsCallHistoryFragment.selected_firmObjectId = hidden(v, R.id.hi_object_id);
						FirmsCallHistoryFragment.selected_firmLat = hidden(v, R.id.hi_lat);
						FirmsCallHistoryFragment.selected_firmLon = hidden(v, R.id.hi_lon);
						FirmsCallHistoryFragment.selected_firmAddress = hidden(v, R.id.hi_address);
						FirmsCallHistoryFragment.selected_firmLogoUrl = hidden(v, R.id.hi_logo);
						FirmsCallHistoryFragment.selected_firmId = hidden(v, R.id.hi_extra_id);
						FirmsCallHistoryFragment.selected_firmRubrics = hidden(v, R.id.hi_rubrics);
						FirmsCallHistoryFragment.selected_phone = hidden(v, R.id.hi_phone);
						FirmsCallHistoryFragment.selected_description = hidden(v, R.id.hi_description);
						FirmsCallHistoryFragment.selected_firmTitle = hidden(v, R.id.hi_title);
						MyLog.v(getClass().getName(), "---- selected_description=" + FirmsCallHistoryFragment.selected_description);

						// The previous highlight is undone first: the black background resource
						// for a theme other than 1, light grey for theme 1. Then this row turns
						// blue and becomes the saved one.
						if (clickedViewSaved != null) {
							if (MyApp.mTheme != 1)
								clickedViewSaved.setBackgroundResource(R.drawable.background_black);
							else
								clickedViewSaved.setBackgroundColor(Color.rgb(242, 242, 242));
						}
						v.setBackgroundColor(Color.rgb(51, 181, 229));
						clickedViewSaved = v;
						((FirmsCallHistoryFragment.OnFirmsCallHistoryFragmentActionListener) mContext)
								.onFirmsCallHistoryFragmentAction(FirmsCallHistoryFragment.selected_firmTitle, itemPosition);
					}
				});
				return convertView;
			}
			position -= size;
			sectionnum++;
		}
		return null;
	}

	/**
	 * Each id must name a TextView in the row; for an id the row lacks, findViewById returns null
	 * and the getText call throws.
	 */
	private static String hidden(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Keeps the row's _id in the selection as its box says, and shows the menu items that apply.
	 */
	private void updateSelection(boolean checked, Integer _id) {
		// With no selection list, nothing is stored and the menu items are left as they are.
		if (FirmsCallHistoryFragment.listItemsSelected == null)
			return;
		if (checked) {
			if (!FirmsCallHistoryFragment.listItemsSelected.contains(_id))
				FirmsCallHistoryFragment.listItemsSelected.add(_id);
		} else {
			FirmsCallHistoryFragment.listItemsSelected.remove(_id);
		}
		// Example: when getItemsCount() is 5, ticking 3 rows shows all three items, ticking all 5
		// hides select-all, and clearing all rows hides remove and unselect-all.
		int selected = FirmsCallHistoryFragment.listItemsSelected.size();
		FragmentLayoutSupport.menuItemRemoveSelectedFromCallsHistory.setVisible(selected > 0);
		FragmentLayoutSupport.menuItemUnselecteAllFromCallsHistory.setVisible(selected > 0);
		FragmentLayoutSupport.menuItemSelecteAllFromCallsHistory.setVisible(selected < getItemsCount());
	}
}
