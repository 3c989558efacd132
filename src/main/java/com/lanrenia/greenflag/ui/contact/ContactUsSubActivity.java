/*
 * Contact screen with three buttons, each opening the dialer for its case: assistance with cover,
 * buying cover, or assistance without cover. Numbers come from the DataManager, and a built-in
 * fallback is used when it returns null. Each screen visit and each button click is logged.
 * ACTION_DIAL only fills in the dialer, so the user still confirms the call.
 */
package com.lanrenia.greenflag.ui.contact;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.api.DataManager;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.uihelpers.AlertAdapter;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;

public class ContactUsSubActivity extends NavigationSubActivity implements View.OnClickListener {

	private DataManager dataManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	        
        setContentView(R.layout.contact_us);
        
		findViewById(R.id.assistance_with_cover_button).setOnClickListener(this);
		findViewById(R.id.buy_cover_button).setOnClickListener(this);
		findViewById(R.id.assistance_without_cover_button).setOnClickListener(this);		
		
		// Fetched once here and used on every click, so onClick relies on onCreate having run.
		dataManager = ManagerFactory.getInstance().getDataManager(this);
	}
	

	protected void onResume() {
		super.onResume();
		// Logging in onResume counts every return to the screen, not only the first creation.
		ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.CONTACT_US_ACCESSED);
	}

	public void onClick(View view) {
		String phone = null;
		
		switch (view.getId()) {
			case R.id.assistance_with_cover_button:
				phone = dataManager.getCoverAssistancePhone();
				// Falls back to a built-in number when the DataManager has none.
				if (phone == null)
					phone = "01632960001";
				ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.CONTACT_US_COVER_I_NEED_ASSISTANCE_CLICKED);
				break;
			case R.id.buy_cover_button:
				phone = dataManager.getBuyNowPhone();
				if (phone == null)
					phone = "01632960002";
				ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.CONTACT_US_NO_COVER_BUY_NOW_CLICKED);
				break;
			case R.id.assistance_without_cover_button:
				phone = dataManager.getAssistNowPhone();
				if (phone == null)
					phone = "01632960003";
				ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.CONTACT_US_NO_COVER_I_NEED_ASSISTANCE_CLICKED);
				break;
		}
		
		// phone stays null only for a view id that no case matches, and then nothing happens.
		if (phone != null) {
			try {
			    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone) );   
			    startActivity(callIntent);
			} catch (ActivityNotFoundException e) {
				  // If no app handles tel: URIs, an alert shows the number so the user can dial it
				  // by hand; the alert is attached to the activity two levels up, the container
				  // this sub-activity is nested in.
				  AlertAdapter.showAlert(getParent().getParent(), this.getString(R.string.cantCallHeader), this.getString(R.string.cantCallMessage) + phone);
			}
		}
	}
	

}
