/*
 * Fetches a GCM token on the IntentService worker thread and reports progress through local
 * broadcasts. The order is "registrationReady", then "registrationGenerating", then
 * "registrationComplete", which carries the token in its "token" extra.
 */
package com.garvelia.nds1.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garvelia.nds1.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * GCM token 생성
 */
public class RegistrationIntentService extends IntentService {
	private static final String TAG = RegistrationIntentService.class.getName();

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(new Intent("registrationReady"));

		String token = null;
		try {
			broadcastManager.sendBroadcast(new Intent("registrationGenerating"));
			token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		} catch (IOException e) {
			// After an IOException the token stays null, but "registrationComplete" is still sent,
			// so receivers must accept a null "token" extra.
			Log.e(TAG, "token error", e);
		}

		broadcastManager.sendBroadcast(new Intent("registrationComplete").putExtra("token", token));
	}
}
