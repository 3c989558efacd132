/*
 * Shows an about page in a WebView, loading the address from the data manager or a fixed fallback,
 * and logs an access event each time the screen resumes.
 */
package com.lanrenia.greenflag.ui.home;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;

public class AboutUsSubActivity extends NavigationSubActivity {
    private WebView contentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_activity_about_us);

        contentPage = (WebView) findViewById(R.id.web_view);
        String url = ManagerFactory.getInstance().getDataManager(this).getAboutUrl();

        // A null address falls back to the fixed page, so loadUrl always gets an address.
        if (url == null) {
            url = "http://about.example//about_us.htm";
        }

        contentPage.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logging here rather than in onCreate records each return to the screen, not only its
        // creation.
        ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.ABOUT_US_ACCESSED);
    }
}
