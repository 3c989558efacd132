/*
 * Handles Cloud to Device Messaging callbacks. Registration and unregistration ids go to
 * DeviceRegistrar, and errors are logged. Each incoming message becomes a custom status-bar
 * notification built from the "title", "h" and "l" extras. When "l" is present, tapping the
 * notification opens that URI; otherwise it opens the main tabbed activity with the extras
 * attached. The text color is copied from a throwaway default notification so the custom layout
 * matches the platform style.
 */
package com.lanrenia.greenflag;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.arellomobile.android.push.DeviceRegistrar;
import com.arellomobile.android.push.ForegroundCheckTask;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.util.concurrent.ExecutionException;

public class C2DMReceiver extends C2DMBaseReceiver {
    public C2DMReceiver() {
        //sender id
        super("push.sender@mail.example");
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        DeviceRegistrar.registerWithServer(context, registrationId);
    }

    @Override
    public void onUnregistered(Context context, String registrationId) {
        DeviceRegistrar.unregisterWithServer(context, registrationId);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.e(TAG, "Messaging registration error: " + errorId);

    }

    static final String TAG = "C2DMReceiver";
    
    /**
     * Searches depth-first and returns the default color of the first TextView whose text equals
     * the string. If a nested group has no match, its exception is caught and the search moves on
     * to the next sibling. The method throws only when the whole tree has no match.
     */
    protected int findColorFromTextViewWithText(ViewGroup viewGroup, String string) throws Exception
    {	        
        int count = viewGroup.getChildCount();
        for (int i=0; i<count; i++)
        {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextView)
            {
                TextView textView = (TextView)view;
                if (TextUtils.equals(textView.getText(), string))
                {
                    return textView.getTextColors().getDefaultColor();
                }
            }
            else if (view instanceof ViewGroup)
            {
                try
                {
                    return findColorFromTextViewWithText((ViewGroup)view, string);
                }
                catch (Exception ex)
                {
                    continue;
                }
            }
        }
        
        throw new Exception("color not found");
    }
    
    protected int getNotificationColor()
    {
        // Used only as a parent for inflating the probe layout; its children are removed in
        // finally.
        LinearLayout linearLayout = new LinearLayout(this);
        try
        {
            String randomString = "test";
            Notification notification = new Notification();
            // Builds a standard notification whose title is the known string "test", so its
            // TextView can be found by that text.
            notification.setLatestEventInfo(this, randomString, null, null);
            ViewGroup viewGroup = (ViewGroup)notification.contentView.apply(this, linearLayout);
            return findColorFromTextViewWithText(viewGroup, randomString);
        }
        catch (Exception ex)
        {
            // Any failure, including a missing contentView, falls back to black text.
            return Color.BLACK;
        }
        finally
        {
            linearLayout.removeAllViews();
        }
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        if(extras != null) {

            boolean foregroud;
            try {
                // get() blocks until the task reports whether the app is in the foreground; on
                // interruption or a failed task, the app is treated as foreground.
                foregroud = new ForegroundCheckTask().execute(context).get();
            } catch (InterruptedException e) {
                foregroud = true;
                e.printStackTrace();
            } catch (ExecutionException e) {
                foregroud = true;
                e.printStackTrace();
            }
            // Stored in the extras, so the flag travels inside pushBundle to the main activity
            // when no link is given.
            extras.putBoolean("foregroud", foregroud);
            String title = (String) extras.get("title");
            String message = (String) extras.get("h");
            String uri = (String) extras.get("l");
            // A message with none of the three values shows no notification.
            if (title == null && message == null && uri == null) return;

            Intent notificationIntent;
            if (uri != null) {
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // The flag is needed because the view is launched from a notification, outside any
                // activity task.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                notificationIntent = new Intent(this, MainTabsetActivity.class);
                notificationIntent.putExtra("pushBundle", extras);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String appName = context.getResources().getString(R.string.app_name);

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_custom);
            contentView.setImageViewResource(R.id.image, context.getApplicationInfo().icon);

            // Only the "title" value appears in the notification text, after the app name; "h" is
            // not displayed.
            contentView.setTextViewText(R.id.text, title != null ? appName + ": " + title : appName);
            // The color probe runs anew for every message.
            contentView.setTextColor(R.id.text, getNotificationColor());

            Notification notification = new Notification(context.getApplicationInfo().icon, appName + ": new message", System.currentTimeMillis());
            notification.contentView = contentView;

            PendingIntent contentIntent = PendingIntent.getActivity(this.getBaseContext(), 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.contentIntent = contentIntent;

            // Dismiss the notification once it is tapped
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The fixed id 1001 makes each new message replace the previous notification rather
            // than add another.
            notificationManager.notify(1001, notification);
        }
    }
}
