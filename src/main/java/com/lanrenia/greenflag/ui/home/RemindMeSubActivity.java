/*
 * Shows the date of each of five car reminders (road tax, MOT, service, car insurance, breakdown
 * cover) and opens a details screen for the one tapped. onCreate loads the reminders into the
 * ApplicationController singleton and binds five date views and five row groups. Each row's click
 * handler passes that row's reminder key to RemindMeDetailsSubActivity and logs the access.
 * onResume logs the visit and calls updateDates, which reads each reminder back from the same
 * singleton, so a date changed on the details screen shows when the user returns.
 */
package com.lanrenia.greenflag.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenia.greenflag.ApplicationController;
import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.data.ReminderItem;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class RemindMeSubActivity extends NavigationSubActivity {
    /**
     * Shared by all five rows in updateDates. The pattern gives a two-digit day, a short month
     * name and a four-digit year, in the default locale since none is passed.
     */
    private SimpleDateFormat    mDateFormat;
    private TextView            mRoadTaxDate;
    private TextView            mMotDate;
    private TextView            mServiceDate;
    private TextView            mCarInsuranceDate;
    private TextView            mBreakdownCoverDate;

    /**
     * Each row group below is the tap target for the date view of the same name above. Both are
     * bound in onCreate, so they are null until it runs.
     */
    private ViewGroup           mRoadTaxButton;
    private ViewGroup           mMotButton;
    private ViewGroup           mServiceButton;
    private ViewGroup           mCarInsuranceButton;
    private ViewGroup           mBreakdownCoverButton;

    public RemindMeSubActivity() {
        mDateFormat = new SimpleDateFormat("dd MMM yyyy");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_activity_remind_me);

        // Reminders are loaded before any view is bound. A ParseException is only printed, so the
        // screen still opens and updateDates then shows whatever the controller holds.
        try {
            ApplicationController.getInstance().loadReminders(this);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mRoadTaxDate = (TextView) findViewById(R.id.date_road_tax);
        mMotDate = (TextView) findViewById(R.id.date_mot);
        mServiceDate = (TextView) findViewById(R.id.date_service);
        mCarInsuranceDate = (TextView) findViewById(R.id.date_car_insurance);
        mBreakdownCoverDate = (TextView) findViewById(R.id.date_breakdown_cover);


        mRoadTaxButton = (ViewGroup)findViewById(R.id.road_tax);
        mRoadTaxButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(RemindMeSubActivity.this, RemindMeDetailsSubActivity.class);
                // This key must match the REMINDER_ROAD_TAX key read in updateDates. Otherwise the details
                // screen and this row refer to different reminders.
                intent.putExtra(RemindMeDetailsSubActivity.SERVICE, ApplicationController.REMINDER_ROAD_TAX);
                startActivity(intent);

                ManagerFactory.getInstance().getLanreniaLogger(RemindMeSubActivity.this).logAction(LanreniaLogger.REMIND_ME_ROAD_TAX_ACCESSED);
            }
        });

        mMotButton = (ViewGroup)findViewById(R.id.mot);
        mMotButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(RemindMeSubActivity.this, RemindMeDetailsSubActivity.class);
                // As with the road tax row, this MOT key must be the same one updateDates reads
                // for mMotDate.
                intent.putExtra(RemindMeDetailsSubActivity.SERVICE, ApplicationController.REMINDER_MOT);
                startActivity(intent);

                ManagerFactory.getInstance().getLanreniaLogger(RemindMeSubActivity.this).logAction(LanreniaLogger.REMIND_ME_MOT_ACCESSED);
            }
        });

        mServiceButton = (ViewGroup)findViewById(R.id.service);
        mServiceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(RemindMeSubActivity.this, RemindMeDetailsSubActivity.class);
                intent.putExtra(RemindMeDetailsSubActivity.SERVICE, ApplicationController.REMINDER_SERVICE);
                startActivity(intent);

                ManagerFactory.getInstance().getLanreniaLogger(RemindMeSubActivity.this).logAction(LanreniaLogger.REMIND_ME_SERVICE_ACCESSED);
            }
        });

        mCarInsuranceButton = (ViewGroup)findViewById(R.id.car_insurance);
        mCarInsuranceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(RemindMeSubActivity.this, RemindMeDetailsSubActivity.class);
                intent.putExtra(RemindMeDetailsSubActivity.SERVICE, ApplicationController.REMINDER_CAR_INSURANCE);
                startActivity(intent);

                ManagerFactory.getInstance().getLanreniaLogger(RemindMeSubActivity.this).logAction(LanreniaLogger.REMIND_ME_CAR_INSURANCE_ACCESSED);
            }
        });

        mBreakdownCoverButton = (ViewGroup)findViewById(R.id.breakdown_cover);
        mBreakdownCoverButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(RemindMeSubActivity.this, RemindMeDetailsSubActivity.class);
                intent.putExtra(RemindMeDetailsSubActivity.SERVICE, ApplicationController.REMINDER_BREAKDOWN_COVER);
                startActivity(intent);

                ManagerFactory.getInstance().getLanreniaLogger(RemindMeSubActivity.this).logAction(LanreniaLogger.REMIND_ME_BREAKDOWN_COVER_ACCESSED);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.REMIND_ME_ACCESSED);

        // Dates are refreshed on every resume, not only on create, so a change saved on the
        // details screen appears on return. The views bound in onCreate are ready by this point.
        updateDates();
    }

    /**
     * For each of the five keys, an enabled reminder shows its date through mDateFormat and a
     * disabled one shows the none string. getDate is read only when the reminder is enabled.
     * getReminder must return an item for every key, because the result is used without a null
     * check.
     */
    private void updateDates () {
        ReminderItem reminderItem = ApplicationController.getInstance().getReminder(ApplicationController.REMINDER_ROAD_TAX);
        if (reminderItem.isEnabled()) {
            mRoadTaxDate.setText(mDateFormat.format(reminderItem.getDate()));
        } else {
            mRoadTaxDate.setText(getString(R.string.none));
        }

        // The same variable is reused for each key in turn, and each block writes only its own
        // date view.
        reminderItem = ApplicationController.getInstance().getReminder(ApplicationController.REMINDER_MOT);
        if (reminderItem.isEnabled()) {
            mMotDate.setText(mDateFormat.format(reminderItem.getDate()));
        } else {
            mMotDate.setText(getString(R.string.none));
        }

        reminderItem = ApplicationController.getInstance().getReminder(ApplicationController.REMINDER_SERVICE);
        if (reminderItem.isEnabled()) {
            mServiceDate.setText(mDateFormat.format(reminderItem.getDate()));
        } else {
            mServiceDate.setText(getString(R.string.none));
        }

        reminderItem = ApplicationController.getInstance().getReminder(ApplicationController.REMINDER_CAR_INSURANCE);
        if (reminderItem.isEnabled()) {
            mCarInsuranceDate.setText(mDateFormat.format(reminderItem.getDate()));
        } else {
            mCarInsuranceDate.setText(getString(R.string.none));
        }

        reminderItem = ApplicationController.getInstance().getReminder(ApplicationController.REMINDER_BREAKDOWN_COVER);
        if (reminderItem.isEnabled()) {
            mBreakdownCoverDate.setText(mDateFormat.format(reminderItem.getDate()));
        } else {
            mBreakdownCoverDate.setText(getString(R.string.none));
        }
    }
}
