/*
 * Hosts a row of tab buttons and one NavigationActivity per tab, all drawing into the shared
 * tabset_header and tabset_content containers. Subclasses register tabs in setupTabs through
 * addTab and choose the first tab with getInitialMode. Clicks and restored state go through
 * setTabMode, which starts a tab's navigation stack, resumes an existing one, or handles a
 * reselect. Key events reach the current tab first, and the soft keyboard is hidden whenever views
 * are added to or removed from the containers.
 */
package com.lanrenia.greenflag.uihelpers.tabcontroller;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class TabsetActivity extends ActivityGroup 
	implements View.OnClickListener, ViewGroup.OnHierarchyChangeListener {
	
	//default initial mode key
	public static final String INIT_MODE_KEY = "initMode";
	public ViewGroup tabsetHeader;
	public ViewGroup tabsetContent;
	private ViewGroup tabHeader;
	private Intent    navigationIntent;
	/**
	 * -1 until the first setTabMode; saved under INIT_MODE_KEY and restored when the activity is
	 * recreated.
	 */
	protected int     mode = -1;

	/**
	 * Both maps are keyed by tab mode, and each button also carries its mode as its tag for
	 * onClick.
	 */
	protected Map<Integer, View>   buttonsMapping     = new HashMap<Integer, View>();
	protected Map<Integer, Intent> startIntentMapping = new HashMap<Integer, Intent>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabset_with_header);
		navigationIntent = new Intent(this, NavigationActivity.class);

		tabsetContent = (ViewGroup)findViewById(R.id.tabset_content);
		tabsetHeader = (ViewGroup)findViewById(R.id.tabset_header);
		tabHeader = (ViewGroup)findViewById(R.id.tabset_indicators);

		// Fires whenever a NavigationActivity swaps the top screen's views in or out.
		tabsetHeader.setOnHierarchyChangeListener(this);
		tabsetContent.setOnHierarchyChangeListener(this);
		// Tabs must be registered before a mode is selected, because setTabMode reads their
		// buttons and start intents.
		setupTabs();

		if (savedInstanceState != null && savedInstanceState.get(INIT_MODE_KEY) != null) {
			setTabMode(savedInstanceState.getInt(INIT_MODE_KEY));
		} else {
			setTabMode(getInitialMode());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(INIT_MODE_KEY, mode);
	}

	protected abstract int getInitialMode();
	protected abstract void setupTabs();

	protected void addTab(int mode, int tabIconId, int tabTitleId, Intent initialIntent) {
		// Zero width with weight 1 splits the row evenly, so four tabs each get a quarter of it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT);
		params.weight = 1;

		View button = TabIndicatorBuilder.getView(tabIconId, tabTitleId, this);
		button.setOnClickListener(this);
		button.setTag(Integer.valueOf(mode));
		button.setLayoutParams(params);

		tabHeader.addView(button);

		buttonsMapping.put(mode, button);
		startIntentMapping.put(mode, initialIntent);
	}

	
	public void setTabMode(int mode) {
		// Keys compare as strings: mode 2 maps to "2", the local activity id of that tab's
		// NavigationActivity.
		if (convertModeToKey(mode).equals(convertModeToKey(this.mode))) {
			// reselecting the current tab returns it to its first screen unless the screen handles the click
			if (!((NavigationActivity)getLocalActivityManager().getActivity(mode + "")).onTabButtonClick()) {
				((NavigationActivity)getLocalActivityManager().getActivity(convertModeToKey(mode))).home();
			}
		} else {
			try {
				LocalActivityManager manager = getLocalActivityManager();
				// An existing tab is restarted with its own intent, which resumes it; its onResume
				// then redraws its top screen into the shared containers.
				if (manager.getActivity(mode + "") != null) {
					manager.startActivity(convertModeToKey(mode),
							manager.getActivity(convertModeToKey(mode)).getIntent());
					return;
				}

				// Every tab uses the same navigation intent; only the id keeps their instances
				// apart.
				manager.startActivity(convertModeToKey(mode), convertModeToNavigationIntent(mode));
				NavigationActivity currentActivity = (NavigationActivity)manager.getActivity(convertModeToKey(mode));
				// setDefaults has to run before start so the containers and the tab's first screen
				// intent are in place.
				currentActivity.setDefaults(convertModeToNavigationInitIntent(mode),
						tabsetHeader,
						tabsetContent);
				currentActivity.start();
			} finally {
				// Runs even after the early return, so button selection, focus and mode follow
				// every switch.
				Set<Integer> modes = buttonsMapping.keySet();
				for (Integer buttonMode: modes) {
					buttonsMapping.get(buttonMode).setSelected(convertModeToKey(buttonMode).equals(convertModeToKey(mode)));
					if (buttonMode == mode) {
						buttonsMapping.get(buttonMode).requestFocus();
					}
				}
				this.mode = mode;
			}
		}
	}

	@Override
	public void onClick(View v) {
		setTabMode((Integer)v.getTag());
	}

	protected String convertModeToKey(int mode) {
		return mode + "";
	}

	protected Intent convertModeToNavigationIntent(int mode) {
		return navigationIntent;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isFinishing()) {
			// When finishing, the layout is replaced with an empty view and the button references
			// are dropped.
			setContentView(new View(this));
			buttonsMapping = new HashMap<Integer, View>();
		}
	}

	protected Intent convertModeToNavigationInitIntent(int mode) {
		return startIntentMapping.get(mode);
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs on every screen change so the keyboard does not stay open over the new screen.
		mgr.hideSoftInputFromWindow(parent.getWindowToken(), 0);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(parent.getWindowToken(), 0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The current tab's activity handles the key first; only unhandled keys fall back to
		// default dispatch.
		return ((getCurrentActivity() != null) && getCurrentActivity().dispatchKeyEvent(event)) 
				|| super.dispatchKeyEvent(event);
	}
	
}
