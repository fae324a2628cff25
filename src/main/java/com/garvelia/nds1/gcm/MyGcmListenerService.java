/*
 * Handles an incoming push by reading "title" and "message" from the data bundle. It stores them
 * in the application's CommonBean with state 1 and posts a notification that opens MainActivity
 * when tapped.
 */
package com.garvelia.nds1.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvelia.nds1.MainActivity;
import com.garvelia.nds1.bean.CommonBean;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * GCM 푸시 수신
 */
public class MyGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String title = data.getString("title");
		String message = data.getString("message");

		// 푸시 정보 저장, MainActivity.checkPushFlag에서 팝업 호출
		CommonBean commonBean = (CommonBean) getApplicationContext();
		commonBean.setPushTitle(title);
		commonBean.setPushMessage(message);
		// A second push before the popup is shown overwrites title and message, so only the latest
		// one is kept.
		commonBean.setState(1);

		sendNotification(title, message);
	}

	/**
	 * 알림 표시, 누르면 MainActivity 호출
	 */
	private void sendNotification(String title, String message) {
		// CLEAR_TOP brings an existing MainActivity to the top rather than stacking another copy
		// on it.
		Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// ONE_SHOT lets this pending intent fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new push notification replace the previous one instead of
		// adding another.
		notificationManager.notify(0, notification);
	}
}
