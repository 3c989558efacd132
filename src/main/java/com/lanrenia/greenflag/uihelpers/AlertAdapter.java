/*
 * Shows a titled message with one OK button that only dismisses it; the context must be able to
 * show a dialog, such as an activity.
 */
package com.lanrenia.greenflag.uihelpers;

import android.app.AlertDialog;
import android.content.Context;

import com.lanrenia.greenflag.R;

public class AlertAdapter {

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
