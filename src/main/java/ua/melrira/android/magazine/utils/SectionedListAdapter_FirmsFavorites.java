/*
 * Flattens several child adapters into one list where each section is a header row followed by
 * that section's rows, in the order sections were added. Every position lookup walks the sections
 * the same way, subtracting one header plus that section's item count until the position falls
 * inside a section. getView binds a firm row from hidden hi_* text fields in the child's view and
 * ties its checkbox to the shared selection set in FirmsFavoritesFragment. It also updates the
 * remove, select-all and unselect-all menu items held in FragmentLayoutSupport, so those items
 * must be set before rows are bound. A row click copies the firm's fields into static fields of
 * FirmsFavoritesFragment, highlights the row and sends a broadcast asking for the firm to be
 * shown.
 */
package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.newdesign.FirmsFavoritesFragment;
import ua.melrira.android.magazine.newdesign.FragmentLayoutSupport;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.newdesign.Statica;

public class SectionedListAdapter_FirmsFavorites extends BaseAdapter {
	/**
	 * Keyed by header text; the LinkedHashMap's insertion order is the section order on screen.
	 * Adding a name that is already present replaces its adapter here while headers gains a second
	 * entry.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	/**
	 * Entry i is the header of the i-th section in sections, which is how getView finds a header
	 * by its counter sectionnum.
	 */
	public final ArrayAdapter<String> headers;
	/**
	 * Child view types are shifted up by one so they never collide with this header type.
	 */
	public final static int TYPE_SECTION_HEADER = 0;
	
	// 2 - selecting all checkboxs
	// 3 - [2] reversion
	public int startupMode;
	private int clickedItemPosition = -1;
	/**
	 * The row view last highlighted by a click, kept so the next click can restore its colors and
	 * so getView can reset it if the view is recycled.
	 */
	private View clickedViewSaved = null;
	private Drawable backgroundDrawable1 = null;
	private Drawable backgroundDrawable2 = null;
	
	/**
	 * The theme picks the light or dark header layout; a null startupMode throws when it is
	 * unboxed.
	 */
	public SectionedListAdapter_FirmsFavorites(Context context, Integer _startupMode) {
		startupMode = _startupMode;
		if (MyApp.mTheme==1)
			headers = new ArrayAdapter<String>(context, R.layout.fragment_firms_favorites_merged_list_header);
		else
			headers = new ArrayAdapter<String>(context, R.layout.fragment_firms_favorites_merged_list_header_dark);
	}

	/**
	 * Keeps headers and sections in step; both must grow together for the index walk in getView to
	 * match.
	 */
	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	public void clean() {
		headers.clear();
		sections.clear();
	}

	/**
	 * Example with section A of 2 items and B of 3: positions 0 and 3 are headers, and position 4
	 * becomes 1 after A (size 3), so it returns B's item 0. Headers return the section name;
	 * positions past the end return null.
	 */
	public Object getItem(int position) {
		Object section;
		for (Object o : sections.keySet()) {
			section = o;
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return section;
			}
			if (position < size) {
				return adapter.getItem(position-1);
			}
			position -= size;
		}
		return null;
	}

	/**
	 * Subtracts the headers of earlier sections from the position; header positions and positions
	 * past the end give -1. With the same A and B, position 4 returns 4 - 1 = 3.
	 */
	public int getItemUnsectionedPosition(int position) {
		int position_in_list = position;
		int elementsCount = 0;
		for (Object o : sections.keySet()) {
			Adapter adapter = sections.get(o);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return -1;
			if (position < size)
				return position_in_list-elementsCount;
			position -= size;
			elementsCount++;
		}
		return -1;
	}

	/**
	 * Counts one header per section, including sections whose adapter is empty.
	 */
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}
	
	/**
	 * Counts rows without headers; the checkbox listener compares the selection size against this
	 * to decide whether select-all is still offered.
	 */
	public int getItemsCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount();
		}
		return total;
	}

	/**
	 * One type for all headers plus every child adapter's own types.
	 */
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	/**
	 * Each section's types start after all types of earlier sections. If A has 1 type, A's rows
	 * are type 1 and B's start at 2.
	 */
	public int getItemViewType(int position) {
		int type = 1;
		for (Object o : sections.keySet()) {
			Adapter adapter = sections.get(o);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * Makes header rows unclickable.
	 */
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				{
				// The header view is built by the headers ArrayAdapter from the section's index,
				// not its list position.
				return headers.getView(sectionnum, convertView, parent);
				}
			if (position < size) {
				// The child's row is expected to carry the firm's data in the hidden hi_* views
				// and the visible item* views that are filled below.
				convertView = adapter.getView(position - 1, convertView, parent);

				final TextView descriptionView = (TextView)convertView.findViewById(R.id.hi_description);
     	    	final TextView displayedDescriptionView = (TextView)convertView.findViewById(R.id.hi_description_displayed);
   	    		final TextView timeView = (TextView)convertView.findViewById(R.id.hi_time);
     	    	final TextView phoneView = (TextView)convertView.findViewById(R.id.hi_phone);
     	    	final TextView extraIdView = (TextView)convertView.findViewById(R.id.hi_extra_id);
     	    	final TextView objectIdView = (TextView)convertView.findViewById(R.id.hi_object_id);
     	    	final TextView textview_id = (TextView)convertView.findViewById(R.id.hi_id);
    	    	final TextView wwwView = (TextView)convertView.findViewById(R.id.hi_WWW);
    	    	final TextView phonesView = (TextView)convertView.findViewById(R.id.hi_phones);
    	    	final TextView lat = (TextView)convertView.findViewById(R.id.hi_lat);
    	    	final TextView lon = (TextView)convertView.findViewById(R.id.hi_lon);
    	    	final TextView address = (TextView)convertView.findViewById(R.id.hi_address);
    	    	final TextView logoView = (TextView)convertView.findViewById(R.id.hi_logo);
    	    	final TextView rubrics = (TextView)convertView.findViewById(R.id.hi_rubrics);
  				final TextView title = (TextView)convertView.findViewById(R.id.hi_title);

				final TextView textViewTitle = (TextView)convertView.findViewById(R.id.itemTitle);
				final ImageView iconView = (ImageView)convertView.findViewById(R.id.itemIcon);
				final TextView textViewAddress = (TextView)convertView.findViewById(R.id.itemAddress);
				final TextView textViewDistance = (TextView)convertView.findViewById(R.id.itemDistance);
				final TextView textViewRubrics = (TextView)convertView.findViewById(R.id.itemRubrics);
				final CheckBox chkBox = (CheckBox)convertView.findViewById(R.id.itemCheckBoxSelected);
				final LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.firmsCallHistoryListItem_Layout);
				// A recycled view that was the highlighted row is reset to the light background
				// and is no longer tracked as highlighted.
				if (convertView == clickedViewSaved) {
					convertView.setBackgroundColor(Color.rgb(242, 242, 242));
					clickedViewSaved = null;
				}

				if (MyApp.mTheme!=1) {
					ll.setBackgroundResource(R.drawable.background_black);
					textViewTitle.setTextColor(Color.WHITE);
					textViewAddress.setTextColor(Color.WHITE);
					textViewDistance.setTextColor(Color.WHITE);
				}
				// The firm id comes from the hidden hi_id text; non-numeric text throws
				// NumberFormatException.
				Integer _id = Integer.valueOf(textview_id.getText().toString());
				// The box shows the shared selection, which select-all fills and unselect-all
				// empties, so a row bound again, or a recycled one, keeps the row's own tick.
				chkBox.setChecked(FirmsFavoritesFragment.listItemsSelected != null && FirmsFavoritesFragment.listItemsSelected.contains(_id));
				// Remove-selected is shown only while the shared selection has entries.
				if (FirmsFavoritesFragment.listItemsSelected != null) {
					if (FirmsFavoritesFragment.listItemsSelected.size() > 0) {
						FragmentLayoutSupport.menuItemRemoveSelectedFromFavorites.setVisible(true);
					} else {
						FragmentLayoutSupport.menuItemRemoveSelectedFromFavorites.setVisible(false);
					}
				}
				else {
					FragmentLayoutSupport.menuItemRemoveSelectedFromFavorites.setVisible(false);
				}

				// The listener re-reads hi_id when it runs, updates the shared selection without
				// adding duplicates, then syncs all three menu items to the new selection size.
				chkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer _id = Integer.valueOf(textview_id.getText().toString());
						if (FirmsFavoritesFragment.listItemsSelected != null) {
							if (((CheckBox) arg0).isChecked()) {
								if (!FirmsFavoritesFragment.listItemsSelected.contains(_id))
									FirmsFavoritesFragment.listItemsSelected.add(_id);
							} else {
								if (FirmsFavoritesFragment.listItemsSelected.contains(_id))
									FirmsFavoritesFragment.listItemsSelected.remove(_id);
							}
						}
						if (FirmsFavoritesFragment.listItemsSelected != null) {
							if (FirmsFavoritesFragment.listItemsSelected.size() > 0) {
								FragmentLayoutSupport.menuItemRemoveSelectedFromFavorites.setVisible(true);
								FragmentLayoutSupport.menuItemUnselecteAllFromFavorites.setVisible(true);
								// Select-all stays visible until every row across all sections is
								// selected.
								if (FirmsFavoritesFragment.listItemsSelected.size() < getItemsCount()) {
									FragmentLayoutSupport.menuItemSelecteAllFromFavorites.setVisible(true);
								}
								else {
									FragmentLayoutSupport.menuItemSelecteAllFromFavorites.setVisible(false);
								}
							}
							else {
								FragmentLayoutSupport.menuItemRemoveSelectedFromFavorites.setVisible(false);
								FragmentLayoutSupport.menuItemUnselecteAllFromFavorites.setVisible(false);
								FragmentLayoutSupport.menuItemSelecteAllFromFavorites.setVisible(true);
							}
						}
						MyLog.v("SectiondListAdapter-FirmsFavorites", "---- chkBox, onClick(), _id="+_id+", isChecked()="+((CheckBox) arg0).isChecked());
					}
				});

				// The visible title and address are copied from the hidden fields.
				textViewTitle.setText(title.getText());
				textViewAddress.setText(address.getText());
				String firmDistance = "";
				String firmLat = lat.getText().toString();
				String firmLon = lon.getText().toString();
				// Distance is computed only when both coordinates are present; non-numeric text
				// makes parseDouble throw.
				if (!(firmLat.equals("") || firmLon.equals(""))) {
					LatLng markerPosition = new LatLng(
							Double.parseDouble(firmLat),
							Double.parseDouble(firmLon));
						firmDistance = calcDistance2(markerPosition);
				}
				// keep one digit after the decimal separator
				if (firmDistance.length() > 0) {
					// calcDistance2 returns Double.toString output, which has a '.' for finite
					// values. For "3.14159" pos is 1 and 3 < 7, so "3.1" is kept and becomes "3,1
					// км".
					Integer pos = -1;
					pos = firmDistance.indexOf(".");
					if (pos == -1)
						pos = firmDistance.indexOf(",");
					if (pos + 2 < firmDistance.length())
						firmDistance = firmDistance.substring(0, pos + 2);
					firmDistance += " км";
					// The dot is shown as a comma.
					firmDistance = firmDistance.replace(".", ",");
				}
				textViewDistance.setText(firmDistance);
				// Rubrics text is stored as HTML and rendered with its markup.
				textViewRubrics.setText(Html.fromHtml(rubrics.getText().toString()));

				convertView.setOnClickListener(new View.OnClickListener()
				{
						public void onClick(View v) 
    	    	 	    {
							if (getCount()>0) {
								TextView selectedPhoneView = (TextView)v.findViewById(R.id.hi_phone);
								TextView selectedExtraIdView = (TextView)v.findViewById(R.id.hi_extra_id);
								TextView selectedObjectIdView = (TextView)v.findViewById(R.id.hi_object_id);
								TextView selectedDescriptionView = (TextView)v.findViewById(R.id.hi_description);
								TextView selectedWwwView = (TextView)v.findViewById(R.id.hi_WWW);
								TextView selectedPhonesView = (TextView)v.findViewById(R.id.hi_phones);
								TextView selectedLatView = (TextView)v.findViewById(R.id.hi_lat);
								TextView selectedLonView = (TextView)v.findViewById(R.id.hi_lon);
								TextView selectedAddressView = (TextView)v.findViewById(R.id.hi_address);
								TextView selectedLogoView = (TextView)v.findViewById(R.id.hi_logo);
								TextView selectedRubricsView = (TextView)v.findViewById(R.id.hi_rubrics);
								TextView selectedTitleView = (TextView)v.findViewById(R.id.hi_title);
								// The click reads from the clicked view v, not from this binding's
								// views, and stores its fields statically before the broadcast is
								// sent.
								FirmsFavoritesFragment.selected_firmWWW = selectedWwwView.getText().toString();
								FirmsFavoritesFragment.selected_firmPhones = selectedPhonesView.getText().toString();
								FirmsFavoritesFragment.selected_firmObjectId = selectedObjectIdView.getText().toString();
								FirmsFavoritesFragment.selected_firmLat = selectedLatView.getText().toString();
								FirmsFavoritesFragment.selected_firmLon = selectedLonView.getText().toString();
								FirmsFavoritesFragment.selected_firmAddress = selectedAddressView.getText().toString();
								FirmsFavoritesFragment.selected_firmLogoUrl = selectedLogoView.getText().toString();
								FirmsFavoritesFragment.selected_firmId = selectedExtraIdView.getText().toString();
								FirmsFavoritesFragment.selected_firmRubrics = selectedRubricsView.getText().toString();
								FirmsFavoritesFragment.selected_phone = selectedPhoneView.getText().toString();
								FirmsFavoritesFragment.selected_description = selectedDescriptionView.getText().toString();
								FirmsFavoritesFragment.selected_firmTitle = selectedTitleView.getText().toString();
								MyLog.v(getClass().getName(), "---- selected_phone=" + FirmsFavoritesFragment.selected_phone);
								MyLog.v(getClass().getName(), "---- selected_description=" + FirmsFavoritesFragment.selected_description);
								MyLog.v(getClass().getName(), "---- SectionedlistView, onItemClick");

								// highlight the clicked item and reset the previous one
								if (clickedViewSaved != null) {
									// The previously clicked row goes back to its theme's normal
									// background, with white text in the dark theme.
									if (MyApp.mTheme!=1) {
										clickedViewSaved.setBackgroundResource(R.drawable.background_black);
										((TextView)clickedViewSaved.findViewById(R.id.itemTitle)).setTextColor(Color.WHITE);
										((TextView)clickedViewSaved.findViewById(R.id.itemAddress)).setTextColor(Color.WHITE);
										((TextView)clickedViewSaved.findViewById(R.id.itemDistance)).setTextColor(Color.WHITE);
									}
									else
										clickedViewSaved.setBackgroundColor(Color.rgb(242, 242, 242));
								}
								// The clicked row turns blue; in the dark theme its texts switch
								// to black.
								v.setBackgroundColor(Color.rgb(51, 181, 229));
								clickedViewSaved = v;
								if (MyApp.mTheme!=1) {
									TextView clickedTitleView = (TextView)v.findViewById(R.id.itemTitle);
									TextView clickedAddressView = (TextView)v.findViewById(R.id.itemAddress);
									TextView clickedDistanceView = (TextView)v.findViewById(R.id.itemDistance);
									clickedTitleView.setTextColor(Color.BLACK);
									clickedAddressView.setTextColor(Color.BLACK);
									clickedDistanceView.setTextColor(Color.BLACK);
								}
								// The action string names both the receiver's action and the
								// requested step; a failure to send is only printed and the click
								// still counts as handled.
								try {
									Intent intent = new Intent("ua.melrira.android.magazine.newdesign.FragmentLayoutSupport.ACTION_REQUIRED");
									intent.putExtra("action_required", "onFirmsFavoritesFragmentAction.showFirm");
									v.getContext().sendBroadcast(intent);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
        	        		}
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
	 * Ids are just flat positions, headers included, so they change when sections are added or
	 * cleared.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Statica's location strings are empty when the user's position is unknown, and then "" is
	 * returned with no distance. The firm's coordinates come from Double.toString, so they are
	 * never empty.
	 */
	private String calcDistance2(LatLng marker) {
		String distance = new String("");
		String myLat = Statica.myLatitude;
		String myLon = Statica.myLongitude;
		Double fLat = marker.latitude;
		Double fLon = marker.longitude;
		String firmLat = fLat.toString();
		String firmLon = fLon.toString();
		if (!firmLat.equals("") && !firmLon.equals("") && !myLat.equals("") && !myLon.equals("")) {
			Double tt = calculateDistance(Double.parseDouble(myLat), Double.parseDouble(myLon), fLat, fLon, "K");
			distance = tt.toString();
		}			
		return distance;
	}
	/**
	 * Uses the spherical law of cosines. The angle in degrees times 60 gives nautical miles, and
	 * times 1.1515 gives statute miles. "K" converts to kilometres and "M" to nautical miles; any
	 * other unit leaves statute miles. Example: points one degree of latitude apart give 60 ×
	 * 1.1515 = 69.09 miles, or about 111.19 km.
	 */
	private double calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		// == compares references; it matches here because calcDistance2 passes the literal "K",
		// and equal string literals share one instance.
		if (unit == "K") {
			dist = dist * 1.609344;
		} else if (unit == "M") {
			dist = dist * 0.8684;
		}
		return (dist);
	}
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}
	private double rad2deg(double rad) {
		return (rad * 180 / Math.PI);
	}

}
