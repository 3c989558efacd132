/*
 * Runs a stack of embedded screens inside one tab. Each child is started through the local
 * activity manager under an id equal to the stack depth, and its header and content views are
 * detached and pushed. The top pair is then drawn into the header and content containers given to
 * setDefaults. back and home pop the stacks and restart the newly exposed child. A parallel stack
 * of intents survives configuration changes so views can be rebuilt, and setDefaults must be
 * called before start.
 */
package com.lanrenia.greenflag.uihelpers.navcontroller;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.lanrenia.greenflag.uihelpers.tabcontroller.TabsetActivity;

import java.util.Stack;

public class NavigationActivity extends ActivityGroup implements View.OnClickListener {
	protected boolean started = false;
	/**
	 * Header and content pairs, with the top one on screen; after a configuration change these
	 * entries are null placeholders until rebuilt.
	 */
	protected Stack<NavigationHistoryElement> navigationHistory = new Stack<NavigationHistoryElement>();
	/**
	 * Intent that launched each entry, index-aligned with navigationHistory; a size mismatch
	 * between the two raises IllegalStateException.
	 */
	protected Stack<Intent> navigationIntentHistory = new Stack<Intent>();;
	protected Intent startIntent;
	protected ViewGroup headerContainer;
	protected ViewGroup contentContainer;

	public interface OnTabButtonClickListener {
		public boolean onTabButtonClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object savedState = this.getLastNonConfigurationInstance();
		
		if (savedState != null) {
			navigationIntentHistory = (Stack<Intent>)savedState;	
			// setSize pads the view stack with nulls so both stacks have equal size; setDefaults
			// then rebuilds the top entry.
			navigationHistory.setSize(navigationIntentHistory.size());
		}
	}

	public void setDefaults(Intent startIntent, ViewGroup headerContainer,
			ViewGroup contentContainer) {
		this.startIntent = startIntent;
		this.headerContainer = headerContainer;
		this.contentContainer = contentContainer;

		// A non-empty history here can only come from retained state, so the initial start is
		// skipped and the top view is rebuilt instead.
		if (navigationHistory.size() > 0) {
			started = true;
			restoreState();
		
		}
	}

	public boolean isValid() {
		return this.startIntent != null;
	}

	public void start() {
		if (!started) {
			startActivityFromChild(this, startIntent, -1);
			started = true;
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		if (started) {
			showContent();
		}	
	}

	private void clearContent() {
		headerContainer.removeAllViews();
		contentContainer.removeAllViews();
	}

	@Override
	public void startActivityFromChild(Activity child, final Intent intent,
			int requestCode) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Intents with a URI scheme go to the system as normal activities and are never
				// pushed onto the history.
				if (intent.getScheme() != null) {
						NavigationActivity.super.startActivity(intent);
				} else {
					// With CLEAR_TOP the local manager destroys any existing child under this id
					// and starts a fresh one rather than resuming it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					try {
						
						// The id is the depth before the push: the first screen gets "0" and the
						// next "1", so entry i always lives under id i.
						getLocalActivityManager().startActivity(
								navigationHistory.size() + "", intent);
				
					} catch (SecurityException e) {
						// If embedding is refused, launch normally and leave both stacks
						// untouched.
						NavigationActivity.super.startActivity(intent);
						return;
					}

					NavigationSubActivity cur = (NavigationSubActivity) getLocalActivityManager()
							.getActivity(navigationHistory.size() + "");
					View header = cur.getHeader();
					// A view can have only one parent, so the child's views are detached from its
					// own window before the shared containers take them.
					if (header.getParent() != null) {
						((ViewGroup) header.getParent()).removeView(header);
					}
					View content = cur.getContent();
					if (content.getParent() != null) {
						((ViewGroup) content.getParent()).removeView(content);
					}
					NavigationHistoryElement newElement = new NavigationHistoryElement(
							header, content);
					navigationHistory.add(newElement);
					navigationIntentHistory.add(intent);
					if (navigationHistory.size() != navigationIntentHistory
							.size()) {
						throw new IllegalStateException(
								"NavigationIntentHistory and NavigationHistory hav diffrent sizes!");
					}
					showContent();
				}
			}
		});
	}

	private void showContent() {
		if (navigationHistory.size() != navigationIntentHistory.size()) {
			throw new IllegalStateException(
					"NavigationIntentHistory and NavigationHistory hav diffrent sizes!");
		}

		// Clears both containers and adds the top pair stretched to fill them; on an empty history
		// nothing changes.
		if (navigationHistory.size() != 0) {
			clearContent();
			if (headerContainer != null) {
				headerContainer.addView(navigationHistory.peek().getHeader());
				headerContainer.requestFocus();

				navigationHistory.peek().getHeader().getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
				navigationHistory.peek().getHeader().getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;

			}

			if (contentContainer != null) {
				contentContainer.addView(navigationHistory.peek().getContent());

				contentContainer.requestFocus();
				navigationHistory.peek().getContent().getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
				navigationHistory.peek().getContent().getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;

			}

			// On each screen change, the back button in the newly shown header, if present, is
			// wired to this activity.
			View backView = headerContainer
					.findViewById(R.id.navigation_back);

			if (backView != null) {
				backView.setOnClickListener(this);		
			}
		}
	}

	public void back() {
		runOnUiThread(new GoBackProcessor());
	}

	protected void restoreState() {
		// Pops the top entry and starts its intent again, which pushes a new entry with rebuilt
		// views; this replaces null placeholders.
		Intent intent = navigationIntentHistory.peek();
		navigationHistory.pop();
		navigationIntentHistory.pop();
		startActivityFromChild(this, intent, -1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_back:
			this.back();
			break;
		}
	}

	public void home() {
		runOnUiThread(new GoHomeProcessor());
	}

	public boolean onTabButtonClick() {
		// Lets the visible child consume a reselect of the current tab; returning false makes
		// TabsetActivity call home.
		NavigationSubActivity cur = (NavigationSubActivity) getCurrentActivity();

		if (cur != null && cur instanceof OnTabButtonClickListener) {
			return ((OnTabButtonClickListener) cur).onTabButtonClick();
		}

		return false;
	}

	protected class GoBackProcessor implements Runnable {
		@Override
		public void run() {
			// Example: with entries under ids 0, 1 and 2, popping leaves two entries, and id "1"
			// is restarted below.
			navigationHistory.pop();
			navigationIntentHistory.pop();

			if (navigationHistory.size() != navigationIntentHistory.size()) {
				throw new IllegalStateException(
						"NavigationIntentHistory and NavigationHistory have different sizes!");
			}

			if (navigationHistory.size() > 0) {
				Intent intent = navigationIntentHistory
						.get(navigationIntentHistory.size() - 1);
				
				// Without CLEAR_TOP the manager resumes the existing child under that id instead
				// of recreating it.
				intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getLocalActivityManager().startActivity(
						(navigationHistory.size() - 1) + "", intent);

				// A null top is a placeholder left by a configuration change and must be rebuilt
				// from its intent.
				if (navigationHistory.peek() == null) {
					restoreState();
				} else {
					showContent();
				}

			} else {
				finish();
			}
		}
	}

	protected class GoHomeProcessor implements Runnable {
		@Override
		public void run() {
			// Pops down to the first screen only; that screen is then resumed the same way as in
			// GoBackProcessor.
			while (navigationHistory.size() > 1) {
				navigationHistory.pop();
				navigationIntentHistory.pop();
			}

			if (navigationHistory.size() != navigationIntentHistory.size()) {
				throw new IllegalStateException(
						"NavigationIntentHistory and NavigationHistory have different sizes!");
			}

			Intent intent = navigationIntentHistory.peek();
			intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getLocalActivityManager().startActivity(
					(navigationHistory.size() - 1) + "", intent);

			if (navigationHistory.peek() == null) {
				restoreState();
			} else {
				showContent();
			}
		}
	}

	public void setVisibilityForHeader(int visibility, Animation animation) {
		headerContainer.setAnimation(animation);
		headerContainer.setVisibility(visibility);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Inside a tabset the current child sees the key first, then this activity's own callbacks
		// such as onKeyDown.
		if (getParent() instanceof TabsetActivity) {
			return ((getCurrentActivity() != null) && getCurrentActivity().dispatchKeyEvent(event)) 
					|| event.dispatch(this);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//back or exit
			if (navigationHistory.size() > 1) {
				back();
			} else {
				// With only one screen left, back goes to MainTabsetActivity when that is the
				// parent; otherwise this activity finishes.
				if (getParent() instanceof MainTabsetActivity) {
					((MainTabsetActivity)getParent()).onBackAction();
					
				} else {

					finish();
				}
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only intents are retained; onCreate gets this stack back through
		// getLastNonConfigurationInstance.
		return this.navigationIntentHistory;
	}
}
