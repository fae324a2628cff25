/*
 * Robolectric tests that start MainActivity through a controller and inspect its WebView, the
 * "MyPhoneController" JavaScript interface attached to it, started services and activities, shown
 * dialogs and posted notifications. They cover page loading and window flags, and the device info
 * the bridge returns. They also follow the token path from RegistrationIntentService to the bridge
 * and the push path through CommonBean and DisplayPopup back to the page as javascript:onResume().
 * The remaining tests cover the Play services and rooted-device dialogs and cache clearing on
 * destroy. JUnit makes a new instance per test, so each test gets a fresh controller.
 */
package com.garvelia.nds1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.garvelia.nds1.bean.CommonBean;
import com.garvelia.nds1.gcm.MyGcmListenerService;
import com.garvelia.nds1.gcm.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Implements(GoogleApiAvailability.class)
	public static class PlayServicesPresent {
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context) {
			return ConnectionResult.SUCCESS;
		}
	}

	/**
	 * The activity is built but not created yet; start() runs it through setup, and later tests
	 * drive pause, stop and destroy on the same controller.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

	private MainActivity start() {
		return controller.setup().get();
	}

	private WebView webView() {
		// CordovaActivity gives its WebView the id 100
		return controller.get().findViewById(100);
	}

	private MainActivity.MyPhoneController phone() {
		// This is null if the activity attached no interface under that name.
		return (MainActivity.MyPhoneController) shadowOf(webView()).getJavascriptInterface("MyPhoneController");
	}

	@Test
	public void launchLoadsPageWithBridgeAndFullBrightness() {
		WindowManager.LayoutParams attributes = start().getWindow().getAttributes();
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView()).getLastLoadedUrl());
		assertNotNull(phone());
		// A brightness of 1.0f is full brightness, and the zero delta demands exact equality.
		assertEquals(1.0f, attributes.screenBrightness, 0);
		assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void bridgeAnswersDeviceInfo() {
		Context context = RuntimeEnvironment.getApplication();
		// Gives the package a known signature before start, so getAppHash hashes fixed bytes.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("abcd") };
		start();
		assertEquals("01000000000", phone().getPhoneNumber());
		assertEquals("nullDeviceId", phone().getDeviceId());
		assertEquals("1.0.0", phone().getAppVersion());
		// Base64 of the SHA-1 of the bytes ab cd
		assertEquals("MoJeuY3oQu4+TfAFoHt9ZVIqRqA=\n", phone().getAppHash());
	}

	@Test
	@Config(shadows = PlayServicesPresent.class)
	public void registrationTokenReachesBridge() throws Exception {
		MainActivity activity = start();
		// The service is started only because the shadow reports Play services as present.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

		// Robolectric records started services without running them, so the service is run by
		// hand. Idling the main looper then delivers its local broadcasts to the activity.
		Robolectric.buildIntentService(RegistrationIntentService.class, started).handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		// Asks for a token with the same arguments the service uses, relying on the same app
		// instance getting the same token again.
		String token = InstanceID.getInstance(activity).getToken(activity.getString(R.string.gcm_defaultSenderId),
				GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		assertEquals(token, phone().getDeviceToken());
	}

	@Test
	public void missingPlayServicesShowsDialogAndStartsNoService() {
		MainActivity activity = start();
		// No registration service is started when the Play services check does not succeed.
		assertNull(shadowOf(activity).getNextStartedService());
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage().toString()
				.contains("Google Play services"));
	}

	@Test
	public void pushedMessageShowsPopupAndItsCloseCallsPage() {
		// State 1 before start stands for a push that arrived while no activity was showing; start
		// must open DisplayPopup and reset the state to 0.
		CommonBean commonBean = (CommonBean) RuntimeEnvironment.getApplication();
		commonBean.setPushTitle("title");
		commonBean.setPushMessage("message");
		commonBean.setState(1);
		MainActivity activity = start();

		Intent popup = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisplayPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals("title", popup.getStringExtra("title"));
		assertEquals("message", popup.getStringExtra("message"));
		assertEquals(0, commonBean.getState());

		// The popup is built from the captured intent. Clicking its button sends "pushPopupClose",
		// and idling the looper lets MainActivity receive it and load javascript:onResume().
		Robolectric.buildActivity(DisplayPopup.class, popup).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("message", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onResume()", shadowOf(webView()).getLastLoadedUrl());
	}

	@Test
	public void receivedPushPostsNotificationAndOpensPopup() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender")
				.putExtra("title", "title").putExtra("message", "message");
		// The action, the "from" extra and the data extras make up the message that reaches
		// onMessageReceived.
		Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
		Context context = RuntimeEnvironment.getApplication();
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// The push stored in CommonBean by the service makes this start open DisplayPopup.
		Intent popup = shadowOf(start()).getNextStartedActivity();
		assertEquals(DisplayPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals("message", popup.getStringExtra("message"));
	}

	@Test
	public void secondResumeCallsPage() {
		start();
		// The first resume is part of setup, so only this later resume is expected to call the
		// page.
		controller.pause().resume();
		assertEquals("javascript:onResume()", shadowOf(webView()).getLastLoadedUrl());
	}

	@Test
	public void rootedDeviceDialogClosesApp() {
		MainActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("루팅된 단말입니다."));
		// The rooted-device dialog's positive button must finish the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyClearsCache() throws Exception {
		MainActivity activity = start();
		File file = new File(activity.getCacheDir(), "a");
		File nested = new File(activity.getCacheDir(), "b/c");
		// The file in a subfolder checks that clearing reaches nested directories, not only the
		// top level.
		nested.getParentFile().mkdirs();
		assertTrue(file.createNewFile() && nested.createNewFile());
		controller.pause().stop().destroy();
		assertFalse(file.exists() || nested.exists());
	}
}
