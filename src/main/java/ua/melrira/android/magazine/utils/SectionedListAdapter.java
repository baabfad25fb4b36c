/*
 * Flattens an ordered map of section names to adapters into one list. Each section takes one
 * position for its header, drawn by the headers ArrayAdapter at the section's index, followed by
 * its adapter's rows. Every position method walks the sections in insertion order and subtracts
 * each section's size (its count plus one) until the position falls inside one.
 */
package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import ua.melrira.android.magazine.R;

/**
 * List adapter of titled sections: each section is a header row followed by the rows of its own
 * adapter. Header rows cannot be clicked.
 */
public class SectionedListAdapter extends BaseAdapter {
	/**
	 * LinkedHashMap keeps sections in the order they were added, which must match the order of
	 * their names in headers so getView draws the right header.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final ArrayAdapter<String> headers;
	public final static int TYPE_SECTION_HEADER = 0;

	public SectionedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.activity_search_history_merged_list_header);
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	/**
	 * With sections A of 2 rows and B of 3, position 3 returns "B", position 4 returns B's item 0,
	 * and any position past the last row returns null.
	 */
	public Object getItem(int position) {
		for (String section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	/**
	 * Returns the item's 1-based ordinal across all sections, with headers skipped, or -1 for a
	 * header.
	 */
	public int getItemUnsectionedPosition(int position) {
		// With sections of 2 and 3 rows, position 4 is the first row of the second section: after
		// one section the loop has subtracted one header, so the result is 4 - 1 = 3.
		int position_in_list = position;
		int elementsCount = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return -1;
			if (position < size)
				return position_in_list - elementsCount;
			position -= size;
			elementsCount++;
		}
		return -1;
	}

	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	/**
	 * Headers are type 0, and each section's types are shifted past those of the sections before
	 * it. With a one-type section followed by a two-type section, rows get type 1, then 2 or 3,
	 * and getViewTypeCount returns 4.
	 */
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	/**
	 * Returning false makes the list ask isEnabled for each position, which is what keeps headers
	 * from being clicked.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
			sectionnum++;
		}
		return null;
	}

	/**
	 * The position serves as the id, so a row's id changes whenever a section before it grows.
	 */
	public long getItemId(int position) {
		return position;
	}
}
