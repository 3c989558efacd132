/*
 * Fills one row per Placemark, reusing a recycled view when given; the name is parsed as HTML and
 * shown as plain text, and the description is shown as is.
 */
package com.lanrenia.greenflag.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.kml.Placemark;

import java.util.List;

/**
 * A row per route step: the instruction (HTML shown as text) and the step's distance.
 */
public class DirectionsAdapter extends ArrayAdapter<Placemark> {

	private LayoutInflater mInflater;

	public DirectionsAdapter(Context context, List<Placemark> placemarks) {
		// Resource 0 is never used, since getView inflates list_direction_item itself.
		super(context, 0, placemarks);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with the parent and false takes its layout params without attaching the row.
		View view = convertView != null ? convertView : mInflater.inflate(R.layout.list_direction_item, parent, false);
		Placemark placemark = getItem(position);
		((TextView) view.findViewById(R.id.instruction)).setText(Html.fromHtml(placemark.getName()).toString());
		((TextView) view.findViewById(R.id.distance)).setText(placemark.getDescription());
		return view;
	}
}
