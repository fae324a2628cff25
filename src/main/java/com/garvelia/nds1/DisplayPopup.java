/*
 * Shows a non-cancelable alert whose title and message come from the starting intent's "title" and
 * "message" extras. Its one button broadcasts "pushPopupClose" locally and finishes the activity.
 */
package com.garvelia.nds1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 푸시 메시지 팝업
 */
public class DisplayPopup extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DisplayPopup.this);
		// The dialog cannot be dismissed by back or outside touch, so the button is the only way
		// out and the close broadcast is always sent.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// MainActivity에 팝업 닫힘 알림
				LocalBroadcastManager.getInstance(DisplayPopup.this).sendBroadcast(new Intent("pushPopupClose"));
				// The activity has no other content, so finishing it removes the popup entirely.
				finish();
			}
		});

		// set dialog title and message
		alertDialog.setTitle(getIntent().getStringExtra("title"));
		alertDialog.setMessage(getIntent().getStringExtra("message"));

		// show dialog
		alertDialog.show();
	}
}
