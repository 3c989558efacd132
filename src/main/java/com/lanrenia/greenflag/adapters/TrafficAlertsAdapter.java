/*
 * Fills one row per alert, reusing a recycled view when given; all four text views are set on
 * every call, so a reused row shows nothing from its earlier item.
 */
package com.lanrenia.greenflag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.data.TrafficAlertItem;

import java.util.List;

/**
 * A row per traffic alert: incident type, route, description and distance in miles.
 */
public class TrafficAlertsAdapter extends ArrayAdapter<TrafficAlertItem> {

	private LayoutInflater mInflater;

	public TrafficAlertsAdapter(Context context, List<TrafficAlertItem> alerts) {
		// Resource 0 is unused because getView inflates its own layout.
		super(context, 0, alerts);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(R.layout.list_traffic_alert_item, parent, false);
		// Distance is formatted in the default locale with one decimal, so 3.14159 shows as "3.1
		// mi", or as "3,1 mi" where the decimal mark is a comma.
		TrafficAlertItem alert = getItem(position);
		((TextView) view.findViewById(R.id.incident_type)).setText(alert.getIncidentType());
		((TextView) view.findViewById(R.id.route)).setText(alert.getRoute());
		((TextView) view.findViewById(R.id.description)).setText(alert.getDescription());
		((TextView) view.findViewById(R.id.distance)).setText(String.format("%.1f mi", alert.getDistance()));
		return view;
	}
}
