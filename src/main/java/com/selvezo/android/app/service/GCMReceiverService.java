/*
 * A service with no work of its own; onBind always returns null, so no client can bind to it.
 */
package com.selvezo.android.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GCMReceiverService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
