/*
 * Stand-in for GoogleCloudMessaging of Google's GCM client (play-services-gcm), which no reachable
 * registry serves: only the scope that InstanceID.getToken is asked with.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
