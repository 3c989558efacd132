/*
 * Builds tab indicator views by inflating the tab_indicator layout and filling in its icon and
 * title.
 */
package com.lanrenia.greenflag.uihelpers.tabcontroller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.greenflag.R;

public class TabIndicatorBuilder {
	
	public static View getView(Drawable icon, String text, Context context) {
		View result = View.inflate(context, R.layout.tab_indicator, null);
		ImageView iconView = (ImageView)result.findViewById(R.id.tab_icon);
		iconView.setImageDrawable(icon);
		TextView textView  = (TextView)result.findViewById(R.id.tab_title);
		textView.setText(text);
		return (result);
	}
	
	/**
	 * Resolves the resource ids into a drawable and a string, then delegates.
	 */
	public static View getView(int icon, int text, Context context) {
		return getView(context.getResources().getDrawable(icon), context.getResources().getString(text), context);
	}
	
}
