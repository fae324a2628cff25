package com.garvelia.nds1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 앱 시작: MainActivity를 런처처럼 띄우고 화면 내용을 출력 (mvn -q test -Dtest=Launch)
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		// setup() runs create, start and resume, as a launcher would.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// CordovaActivity gives its WebView the id 100
		WebView webView = activity.findViewById(100);
		System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
		// The cast assumes every shown dialog is an AlertDialog; any other kind throws
		// ClassCastException.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
		}
	}
}
