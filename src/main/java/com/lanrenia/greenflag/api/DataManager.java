/*
 * Contract for loading remote app settings and reading the about URL and phone numbers from them.
 */
package com.lanrenia.greenflag.api;

import java.io.IOException;

public interface DataManager {

	public void loadSettings() throws IOException;
	public String getAboutUrl();
	public String getRescuePhone();
	public String getCoverAssistancePhone();
	public String getBuyNowPhone();
	public String getAssistNowPhone();
}
