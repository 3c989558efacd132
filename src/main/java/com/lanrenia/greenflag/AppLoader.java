/*
 * Shows the splash layout while a background thread loads settings through the data manager. The
 * splash then stays up until three seconds have passed in total, or until the user touches the
 * screen. After that the activity finishes itself and opens the main tabbed activity. The touch
 * handler and the thread share the volatile flag mIsActive, and clearing it ends the wait loop at
 * its next 100 ms tick.
 */
package com.lanrenia.greenflag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.arellomobile.android.libs.system.log.LogUtils;

import java.io.IOException;
import java.util.logging.Logger;

public class AppLoader extends Activity {
    /**
     * Time spent loading settings counts against this budget: if loading took 1200 ms, the loop
     * waits about 1800 ms more, in 100 ms steps.
     */
    private int mSplashTime = 3000; // time to display the splash screen in ms
    private volatile boolean  mIsActive = true; // Set to false to close the splash screen
    private Logger log = Logger.getLogger(this.getClass().getName());
    
    @Override
    public void onCreate(Bundle savedInstanceState) {	    
        LogUtils.setupLogging( this, "GreenFlag", R.raw.logging );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // thread for displaying the SplashScreen
        Thread splashTread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    
                	long startTime = System.currentTimeMillis();
                	try {
                		// A failed load is only logged; the splash still goes on to the main
                		// activity.
                		ManagerFactory.getInstance().getDataManager(getApplicationContext()).loadSettings();
                	} catch (IOException e){
                		log.warning( LogUtils.getErrorReport( e.getMessage(), e ) );
                	}
                	long endTime = System.currentTimeMillis();
                	
                    int waited = (int)(endTime-startTime);
                    
                    // If loading alone took 3000 ms or more, the loop body never runs.
                    while(mIsActive && (waited < mSplashTime)) {
                        Thread.sleep(100);
                        if(mIsActive) {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {
                	e.printStackTrace();
                	return;
                } finally { 
                    // The finally block runs even after the return in the catch, so startApp is
                    // reached on every way out of the thread.
                    startApp();
                }
            }
        });
        splashTread.start();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press clears the flag, and returning true consumes every touch event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsActive = false;
        }
        return true;
    }
    
    private void startApp() {
        // Finishing first keeps the splash off the back stack, so Back from the main screen does
        // not return here.
        finish();
        Intent startMainActivity = new Intent(this, MainTabsetActivity.class);
        startActivity(startMainActivity);
    }
    
}
