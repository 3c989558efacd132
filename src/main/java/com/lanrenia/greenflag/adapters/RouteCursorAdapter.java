/*
 * Shows saved routes from a database cursor as list rows with start point, end point and a drive
 * or walk label. In edit mode each row shows a checkbox, and at most one route is checked at a
 * time: the checked route's row id is kept in mCheckedItem, and every change to it redraws the
 * list. The checked row also reveals its delete button. That button's tag holds the row id so the
 * listener from setListener can tell which route was picked. The listener is attached only while
 * rows are bound, so rows bound before setListener get it on their next bind.
 */
package com.lanrenia.greenflag.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.database.RoutesDbAdapter;
import com.lanrenia.greenflag.kml.MapService;

public class RouteCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	private boolean mIsEditMode = false;
	/**
	 * Row id (from KEY_ROWID) of the checked route, or null when none is checked; bindView
	 * compares it with an int, so the Integer is unboxed and compared by value.
	 */
	private Integer mCheckedItem = null;
	private View.OnClickListener mListener;

	/**
	 * Looked up once in the constructor and reused for every row in bindView, so any cursor bound
	 * later must keep the same column order.
	 */
	private int mStartPointColumnIndex;
	private int mEndPointColumnIndex;
	private int mRouteModeColumnIndex;

	public RouteCursorAdapter(Context context, Cursor c) {
		super(context, c);

		mInflater = LayoutInflater.from(context);

		mStartPointColumnIndex = c.getColumnIndex(RoutesDbAdapter.KEY_START_POINT);
		mEndPointColumnIndex = c.getColumnIndex(RoutesDbAdapter.KEY_END_POINT);
		mRouteModeColumnIndex = c.getColumnIndex(RoutesDbAdapter.KEY_ROUTE_MODE);
	}

	/**
	 * The redraw makes bindView hide the checkboxes and clear the selection when edit mode is
	 * turned off.
	 */
	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		notifyDataSetChanged();
		mCheckedItem = null;
	}

	public void setListener(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return mInflater.inflate(R.layout.list_route_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView startPoint = (TextView)view.findViewById(R.id.start_point);
		TextView endPoint = (TextView)view.findViewById(R.id.end_point);
		TextView routeMode = (TextView)view.findViewById(R.id.route_mode);
		TextView deleteButton = (TextView)view.findViewById(R.id.button_delete);
		// The row id stored as an Integer tag is how the shared click listener finds the route to
		// delete.
		deleteButton.setTag(cursor.getInt(cursor.getColumnIndex(RoutesDbAdapter.KEY_ROWID)));
		if (mListener!= null)
			deleteButton.setOnClickListener(mListener);

		CheckBox checkBox = (CheckBox)view.findViewById(R.id.route_deleter);
		checkBox.setTag(cursor.getInt(cursor.getColumnIndex(RoutesDbAdapter.KEY_ROWID)));
		// Detached before restoring the checked state, so that setting it on a recycled view does
		// not fire the previous row's listener and change mCheckedItem.
		checkBox.setOnCheckedChangeListener(null);
		if (mCheckedItem != null && mCheckedItem == cursor.getInt(cursor.getColumnIndex(RoutesDbAdapter.KEY_ROWID))) {
			checkBox.setChecked(true);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			checkBox.setChecked(false);
			deleteButton.setVisibility(View.GONE);
		}
		// Checking a box stores its row id and redraws all rows, which unchecks any other row;
		// unchecking clears the selection.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					setCheckedItem((Integer)buttonView.getTag());
				else
					setCheckedItem(null);
			}
		});

		ViewGroup contentLayout = (ViewGroup)view.findViewById(R.id.content);

		if (mIsEditMode)
			checkBox.setVisibility(View.VISIBLE);
		else {
			checkBox.setVisibility(View.GONE);
			// If this row was just restored as checked, this call fires the listener above, which
			// clears the selection and asks for another redraw.
			checkBox.setChecked(false);
			mCheckedItem = null;
		}

		startPoint.setText(cursor.getString(mStartPointColumnIndex));
		endPoint.setText(cursor.getString(mEndPointColumnIndex));

		// Only MODE_DRIVING shows the drive label; every other stored value shows walk.
		if (cursor.getLong(mRouteModeColumnIndex) == MapService.MODE_DRIVING) {
			routeMode.setText(R.string.drive);
		} else {
			routeMode.setText(R.string.walk);			
		}

		// Picks a background by position so the rows look like one group: a lone row gets the
		// single style; otherwise, with three rows, they get header, content and footer.
		if (cursor.getCount() == 1)
			contentLayout.setBackgroundResource(R.drawable.listview_selector_content_single);
		else if (cursor.isFirst())
			contentLayout.setBackgroundResource(R.drawable.listview_selector_header);
		else if (cursor.isLast())
			contentLayout.setBackgroundResource(R.drawable.listview_selector_footer);
		else
			contentLayout.setBackgroundResource(R.drawable.listview_selector_content);
	}

	/**
	 * Receives the row id taken from a checkbox tag, not a list position.
	 */
	public void setCheckedItem(Integer position) {
		mCheckedItem = position;
		this.notifyDataSetChanged();
	}
}
