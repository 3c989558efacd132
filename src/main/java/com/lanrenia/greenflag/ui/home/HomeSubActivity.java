/*
 * Home menu that registers the device for push messages on start-up and routes each button to a
 * screen or dialog. onCreate asks PushManager for a registration ID, stores it in
 * ApplicationController and, if the app is not yet registered with the service, starts
 * RegisterTask with the device's ANDROID_ID; the stored ID later gates the reminders screen.
 * Rescue and traffic buttons switch tabs on the MainTabsetActivity two parents up, while the rest
 * start sub-activities or open dialogs. onNewIntent reruns push handling for intents delivered to
 * the running activity.
 */
package com.lanrenia.greenflag.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.lanrenia.greenflag.ApplicationController;
import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.lanrenia.greenflag.uihelpers.FBAdapter;
import com.lanrenia.greenflag.uihelpers.RegisterTask;
import com.lanrenia.greenflag.uihelpers.TwitterAdapter;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;
import com.arellomobile.android.push.PushManager;

public class HomeSubActivity extends NavigationSubActivity implements View.OnClickListener {

	/**
	 * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
	 */
	PushManager pushManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		pushManager = new PushManager(this);
		
		String registrationId = pushManager.onStartup();
		// A null or empty ID means no registration is available, so nothing is stored or sent.
		if(registrationId != null && !registrationId.equals("")) {
			ApplicationController.getInstance().setC2DMRegistrationId(this,registrationId);
			if(!ApplicationController.getInstance().isRegisteredForService(this)) {
				String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
				        Settings.Secure.ANDROID_ID); 
				new RegisterTask(this, deviceId, registrationId).start();
			}
		}
		
		// Handles any push payload carried by the intent that started this activity.
		pushManager.onHandlePush(this);

		findViewById(R.id.rescue_me_button).setOnClickListener(this);
		findViewById(R.id.driving_advice_button).setOnClickListener(this);
		findViewById(R.id.route_planner_button).setOnClickListener(this);
		findViewById(R.id.traffic_updates_button).setOnClickListener(this);
		findViewById(R.id.remind_me_button).setOnClickListener(this);
		findViewById(R.id.about_button).setOnClickListener(this);
		findViewById(R.id.share_button).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.HOME_ACCESSED);
	}

	/**
	 * Walks getParent() up to the outermost activity; dialogs are built on it because this
	 * activity is embedded inside others.
	 */
	private Context getActualContext() {
		Activity act = this;
		while (act.getParent() != null) {
			act = act.getParent();
		}
		return act;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rescue and traffic switch tabs on the top-level tab host instead of starting an
		// activity; the cast expects the grandparent to be MainTabsetActivity.
		case R.id.rescue_me_button:
			((MainTabsetActivity) getParent().getParent()).setTabMode(MainTabsetActivity.RESCUE_TAB);
			break;
		case R.id.driving_advice_button:
			startActivity(new Intent(this, DrivingAdviceSubActivity.class));
			break;
		case R.id.route_planner_button:
			startActivity(new Intent(this, RoutePlannerSubActivity.class));
			break;
		case R.id.traffic_updates_button:
			((MainTabsetActivity) getParent().getParent()).setTabMode(MainTabsetActivity.TRAFFIC_TAB);
			break;
		case R.id.remind_me_button:
			Integer ids = null;
			// Reminders need API 8 or later and a stored push registration ID; otherwise ids holds
			// the message explaining why, and a non-null ids shows that message instead of opening
			// RemindMeSubActivity.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
				ids = R.string.lowAndroidVersion;
			} else {
				String deviceId = ApplicationController.getInstance().getC2DMRegistraionId(this);
				if(deviceId == null || deviceId.equals("")) {
					ids = R.string.no_account;
				}
			}
			
			if(ids != null) {
				new AlertDialog.Builder(getActualContext())
				.setMessage(ids)
				.setPositiveButton(R.string.ok, null)
				.create().show();
			} else
				startActivity(new Intent(this, RemindMeSubActivity.class));
			break;
		case R.id.about_button:
			startActivity(new Intent(this, AboutUsSubActivity.class));
			break;
		case R.id.share_button:
			// Item index 0 opens the Facebook adapter with empty data; index 1 opens the Twitter
			// adapter prefilled with the default message, a space and the app link.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent().getParent());
			builder.setTitle(R.string.shareButtonLabel) .setItems(new String[] { getString(R.string.shareFacebookLabel), getString(R.string.shareTwitterLabel) }, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								startGlobalActivity(new Intent(HomeSubActivity.this, FBAdapter.class).putExtra("data",""));
								break;
							case 1:
								startGlobalActivity(new Intent(HomeSubActivity.this, TwitterAdapter.class).putExtra("data", getString(R.string.twitter_default_post_message) + " " + getString(R.string.app_link)));
								break;

							}
						}
					})
					.setNegativeButton(R.string.cancelButtonLabel, null)
					.show();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return the newly delivered intent rather than the
		// one that first started the activity; push handling then runs again for it.
		setIntent(intent);
		
		pushManager.onHandlePush(this);
	}
}
