/*
 * Backs a list view with three parallel string lists. getCount follows name alone, so size and
 * date must hold at least as many entries, and getView reads all three at the same position.
 */
package com.alderix.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderix.videompthree.R;

import java.util.ArrayList;

/**
 * One row per file: its name, size and date, taken at the same index of the three lists.
 */
public class Adaptor_ListFiles extends BaseAdapter {
	Context context;
	ArrayList<String> name;
	ArrayList<String> size;
	ArrayList<String> date;

	/**
	 * The adapter keeps the lists it is given rather than copies, so later changes to them show
	 * once the list view is told to refresh.
	 */
	public Adaptor_ListFiles(Context context, ArrayList<String> name, ArrayList<String> size,
			ArrayList<String> date) {
		this.context = context;
		this.name = name;
		this.size = size;
		this.date = date;
	}

	@Override
	public int getCount() {
		return name.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the file name, and ids are just positions, so an id follows the row's place
		// and not the file.
		return name.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row from the list view is reused, and list_row is inflated only when there is
		// none; false leaves attaching to the list view, with parent used only for layout params.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
		}
		((TextView) row.findViewById(R.id.name)).setText(name.get(position));
		((TextView) row.findViewById(R.id.size)).setText(size.get(position));
		((TextView) row.findViewById(R.id.date)).setText(date.get(position));
		return row;
	}
}
