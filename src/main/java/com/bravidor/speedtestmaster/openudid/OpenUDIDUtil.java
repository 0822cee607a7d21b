/*
 * Returns OpenUDID_manager's value, initializing the manager with the context on first use.
 */
package com.bravidor.speedtestmaster.openudid;

import android.content.Context;

public class OpenUDIDUtil {

	public static String getOpenUDID(Context context) {
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.initialize(context);
		}
		return OpenUDID_manager.getOpenUDID();
	}
}
