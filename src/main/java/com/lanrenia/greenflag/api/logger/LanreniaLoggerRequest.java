package com.lanrenia.greenflag.api.logger;

import com.arellomobile.android.libs.network.utils.ServerApiException;
import com.arellomobile.android.libs.network.utils.ServerRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * All data travels in the URL, and the response body is ignored.
 */
public class LanreniaLoggerRequest extends ServerRequest<Void> {  
		
	//logging parameters
	private static final String LOGGING_URL = System.getProperty("greenflag.loggingUrl", "http://activitylogging.app.example/LoggingService.svc/json/LogActivity/false/%s/%s/1?platform=Android");
	
    public LanreniaLoggerRequest(String udid, String action) {
        // udid and action are inserted unescaped, so a value containing '/', '?' or spaces changes
        // the URL itself.
        super(String.format(LOGGING_URL, udid, action), ServerRequest.GET);
    }

	/**
	 * Returns null for every response, so callers get nothing back.
	 */
	@Override
	public Void processRequest(InputStream inputStream)
			throws ServerApiException, IOException {
		// We do not expect any information in return from the Logger,
		// so we can just return null
		return null;
		
	}              
}
