/*
 * Stand-in for InstanceID of Google's GCM client (play-services-gcm), which no reachable registry
 * serves, and whose server can't be had: it issues the token itself, from an instance id made once
 * and kept in the app's SharedPreferences, with the sender id, so one app instance keeps its token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences preferences;

	private InstanceID(Context context) {
		preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	/**
	 * Built locally and never throws, unlike the real server call.
	 */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String id = preferences.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).apply();
		}
		return id + ":" + scope + ":" + authorizedEntity;
	}
}
