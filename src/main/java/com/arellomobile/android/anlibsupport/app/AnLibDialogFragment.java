/*
 * Hands dialog creation to the subclass's onDialogCreate, and passes each event raised with
 * dispatchDialogEvent to the host activity together with this fragment.
 */
package com.arellomobile.android.anlibsupport.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog fragment built by onDialogCreate; its events go to a host activity implementing
 * OnDialogEventListener.
 */
public abstract class AnLibDialogFragment extends DialogFragment {
	
	public interface OnDialogEventListener {
		void onDialogEvent(AnLibDialogFragment dialog, int eventId, Object data);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return onDialogCreate(savedInstanceState);
	}
	
	protected abstract Dialog onDialogCreate(Bundle savedInstanceState);
	
	protected void dispatchDialogEvent(int eventId, Object data) {
		Activity activity = getActivity();
		// An event is dropped without error when the fragment is detached, so getActivity is null,
		// or when the activity does not implement the listener.
		if (activity instanceof OnDialogEventListener) {
			((OnDialogEventListener) activity).onDialogEvent(this, eventId, data);
		}
	}
}
