/*
 * Implemented by the application class so ApplicationClient can cast the application context to it
 * and fetch its networker.
 */
package com.arellomobile.android.anlibsupport.app;

import com.arellomobile.android.anlibsupport.network.AnLibNetworker;

public interface NetworkerApplication {
	AnLibNetworker getNetworker();
}
