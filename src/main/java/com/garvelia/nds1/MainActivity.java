/*
 * Hosts a Cordova web app in one activity and ties it to push registration and a root check.
 * onCreate applies window settings, exposes a script bridge named MyPhoneController on the
 * WebView, registers one local broadcast receiver for four push actions, starts the token service,
 * loads the launch URL and checks for root. The bridge reads the deviceToken, phoneNumber and
 * deviceId fields that the receiver and deviceInfoInit write. Each resume reruns the root check
 * and shows a popup when the application-level CommonBean flags a pending push. Any root hit opens
 * a dialog whose only button finishes the activity.
 */
package com.garvelia.nds1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garvelia.nds1.bean.CommonBean;
import com.garvelia.nds1.gcm.RegistrationIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
	private static final String TAG = MainActivity.class.getName();
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Set in initialize before the page loads; the bridge's version and hash getters reach the
	 * package manager through it.
	 */
	public static Context appContext = null;

	// sdcard permission path
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory()+"";

	// system path
	private static final String ROOTING_PATH1 = "/system/bin/su";
	/**
	 * Checked by checkRootingFiles only after both su probes find nothing; a path counts only if
	 * it exists as a regular file, so a directory there is not a hit.
	 */
	private static final String ROOTING_PATH2 = "/system/xbin/su";
	private static final String ROOTING_PATH3 = "/system/app/SuperUser.apk";
	private static final String ROOTING_PATH4 = "/data/data/com.noshufou.android.su";

	// root file path
	private static String[] RootFilesPath= new String[]{ROOTING_PATH1,
        ROOTING_PATH2,
        ROOTING_PATH3,
        ROOTING_PATH4};

	private WindowManager.LayoutParams mOldLp;
	private WindowManager.LayoutParams mNewLp;
	private Window mWindow;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	/**
	 * Null until the receiver gets registrationComplete and copies its "token" extra here;
	 * getDeviceToken hands it to the page.
	 */
	public String deviceToken;
    public String phoneNumber;
    public String deviceId;

    /**
     * True only until the first onResume, which follows onCreate's loadUrl, so the page's
     * onResume() hook runs on later resumes alone.
     */
    private boolean initFlag = true;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

        // Startup continues in the background; the page still loads and the root check still runs.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
             moveTaskToBack(true);
        }

		// Must come before initialize, which reads appView and its engine view.
		super.init();
		checkDebug();
        deviceInfoInit();

		// set window attribute
		windowInfoInit();

		// initialize
		initialize();

		// start gcm connection
		startGCM();

		// load launch url
		loadUrl(launchUrl);

		// security check
		securityCheckDevice();
	}

	/**
	 * 디버깅 모드 체크
	 */
	private void checkDebug() {
		PackageManager pm = this.getPackageManager();
		String packageName = this.getPackageName();

		ApplicationInfo app = null;
		try {
			app = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, "Could not find package " + packageName, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		if (app != null) {
			// Tests the debuggable bit with a mask; the result is only logged and changes no
			// behavior.
			if ((app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				Log.i(TAG, "디버그 상태 O");
			} else {
				Log.i(TAG, "디버그 상태 X");
			}
		}
	}

	/**
	 * 폰번호, 디바이스ID
	 */
	private void deviceInfoInit(){
        phoneNumber= "01000000000";
        deviceId="nullDeviceId";
	}

    /**
     * window 정보 초기화
     */
    private void windowInfoInit(){
        mWindow = this.getWindow();
        mOldLp = mWindow.getAttributes();
        mNewLp = mWindow.getAttributes();
        // 1.0f is full brightness; onPause reapplies mOldLp when the activity leaves the
        // foreground.
        mNewLp.screenBrightness = 1.0f;
        mWindow.setAttributes(mNewLp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	/**
	 * 초기화
	 */
	private void initialize(){
		appContext = this.getApplicationContext();

        // javascript interface bridge
        WebView webView = (WebView)appView.getEngine().getView();
        // The name becomes a global object in the page, so script calls look like
        // MyPhoneController.getDeviceToken().
        webView.addJavascriptInterface(new MyPhoneController(this), "MyPhoneController");

	}

	/**
	 * google cloud messaging
	 */
	private void startGCM() {
		// set broadcast receiver
		registBroadcastReceiver();
		// add broadcast receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationReady"));
		// One receiver instance serves all four actions, so the single unregisterReceiver call in
		// onDestroy removes it for every filter.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationGenerating"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("pushPopupClose"));

		// RegistrationIntentService를 호출하여 token을 생성
		getInstanceIdToken();

	}

    @Override
    protected void onPause() {
        Log.e(TAG,"onPause");
        super.onPause();
        mWindow.setAttributes(mOldLp);
    }

    @Override
	public void onDestroy() {
		Log.e(TAG,"onDestroy");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onDestroy();
		// Runs after Cordova's teardown; passing null makes it start from the app cache directory.
		clearApplicationCache(null);
	}

    @Override
    public void onResume(){
        Log.e(TAG,"onResume");
        super.onResume();
        // On the first resume the flag is only cleared; afterwards each resume calls the page's
        // onResume() script.
        if(!initFlag){
            loadUrl("javascript:onResume()");
        }else{
            initFlag= false;
        }

        // security
        securityCheckDevice();
        // checkPushFlag
        checkPushFlag();
    }

	/**
	 * 푸시 경유시 화면 호출
	 */
	public void pushAfterCallJavascript() {
		Log.d(TAG, "call pushAfterCallJavascript");
		loadUrl("javascript:onResume()");
	}

    /**
     * GCM토큰
     */
	public void getInstanceIdToken() {

		// When Play services are unavailable no service starts, so deviceToken stays null.
		if (checkPlayServices()) {
			// RegistrationIntentService를 호출하여 registration ID 만들기.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}

    /**
     * 푸시 브로드캐스트 리시버
     */
	public void registBroadcastReceiver() {
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// Only registrationComplete changes state; pushPopupClose reruns the page's
				// onResume() hook, and the other two actions are only logged.
				if (action.equals("registrationReady")) {
					Log.d(TAG, "getInstanceIdREADY");
				} else if (action.equals("registrationGenerating")) {
					Log.d(TAG, "getInstanceIdGENERATING");
				} else if (action.equals("registrationComplete")) {
					Log.d(TAG, "getInstanceIdCOMPLETE");
					deviceToken = intent.getStringExtra("token");
				} else if (action.equals("pushPopupClose")) {
					Log.d(TAG, "pushPopupClose");
					pushAfterCallJavascript();
				}
			}
		};
	}

	/**
	 * pushFlag를 확인하여 1일 때 푸시 팝업 호출.
	 */
	private void checkPushFlag() {
		// The cast holds only if the application object is a CommonBean; any other type throws
		// ClassCastException here.
		CommonBean commonBean = (CommonBean) getApplicationContext();
		String pushTitle = commonBean.getPushTitle();
		String pushMessage = commonBean.getPushMessage();
		int pushFlag = commonBean.getState();

		Log.i(TAG, "pushFlag : " + pushFlag);
		Log.i(TAG, "title : " + pushTitle);
		Log.i(TAG, "message : " + pushMessage);

		if (pushFlag == 1) { // 1) message has data
            // Cleared before the popup starts so the next resume does not show the same push
            // again.
            commonBean.setState(0);

            Intent intent = new Intent(getBaseContext(), DisplayPopup.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("title", pushTitle);
            intent.putExtra("message", pushMessage);
            startActivity(intent);
		}
	}

    /**
     * google play service 확인
     */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// Every non-success code returns false. A user-resolvable error shows Play's dialog with
		// request code 9000; any other error finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * javascript bridge
	 *
	 */
	class MyPhoneController {
		private Activity mContext;
		public MyPhoneController(Activity mContext) {
			this.mContext = mContext;
		}

        //메소드 명칭 변경하지 말것. 각 로직에서 사용하고 있음
		@JavascriptInterface
		public String getPhoneNumber() {
			return phoneNumber;
		}

		@JavascriptInterface
		public String getDeviceId() {
			return deviceId;
		}

		@JavascriptInterface
		public String getDeviceToken() {
			// Starts a new registration but returns the current null or empty value at once; the
			// token arrives later by broadcast, so the page has to call again.
			if (deviceToken == null || "".equals(deviceToken)) {
				getInstanceIdToken();
			}
			return deviceToken;
		}

        @JavascriptInterface
        public String getAppVersion() {
            String versionName = "";
            try {
                // Stays an empty string if the package lookup fails.
                PackageInfo i = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                versionName = i.versionName;
            } catch (PackageManager.NameNotFoundException e) { }

            return versionName;
        }

        @JavascriptInterface
        public String getAppHash() {
            try {
                PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                        PackageManager.GET_SIGNATURES);

                // Hashes only the first signing certificate. SHA-1 gives 20 bytes, which Base64
                // renders as 28 characters with one '=' pad, and Base64.DEFAULT adds a trailing
                // newline.
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return "";
        }

        public void startRtspMedia(String url) {
            try {
                // Parses an intent: style URI into an Intent and starts it; a malformed URI is
                // only logged.
                startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
	}//end bridge class

	/**
	 * 루팅체크
	 */
	public void securityCheckDevice() {
		boolean isRootingFlag = false;
		try {
			// exec succeeds whenever an su program can be launched, which alone sets the flag; the
			// process is not waited on. Failure to launch falls back to the slower checks.
			Runtime.getRuntime().exec("su");
			isRootingFlag = true;

		} catch (Exception e) {
			// 실패했다는 것은 루팅이 되어있지 않다는 것, 여기서도 탐지
			isRootingFlag = checkRootingDevice();
		}

		// Logged on every call, from onCreate and again from each onResume.
		Log.e(TAG, "isRootingFlag : " + isRootingFlag);
		if (isRootingFlag) {
			Log.e(TAG, "루팅상태");
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("title", "알림");
			hashMap.put("message", "루팅된 단말입니다. \n 개인정보 유출의 위험성이 있으므로, 서비스를 종료합니다.");

			// 앱 종료
			appCloseDialog(hashMap);
		}
	}

	/**
	 * find 명령 결과와 파일 경로로 루팅 여부 확인
	 */
	private static boolean checkRootingDevice() {
		boolean result = false;
		try {
			// system command find path
			Process process = Runtime.getRuntime().exec("find / -name su");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// ready() does not wait for find to produce output; only output already buffered is
			// read, and only its first line is tested for "/su".
			if (bufferedReader.ready()) {
				String line = bufferedReader.readLine();
				if (line.contains("/su")) {
					result = true;
				}
			}
		} catch (Exception e) { }

		 // system command find failed
		if(!result){
			// Reached when find failed, printed nothing yet, or its first line lacked "/su".
			result = checkRootingFiles(RootFilesPath);
		}

		return result;
	}

	/**
	 * permission check for root path
	 * @param filePath
	 * @return
	 */
	private static boolean checkRootingFiles(String[] filePath){
		boolean result = false;
		for(int i=0;i < filePath.length; i++){
			File checkPath = new File(filePath[i]);
			// Stops at the first path that is an existing regular file.
			if(checkPath.exists() && checkPath.isFile()){
				result = true;
				break;
			}
		}
	 	return result;
	}

	/**
	 * clear application cache
	 * @param dir
	 */
	private void clearApplicationCache(File dir) {
		// Deletes files depth-first but leaves every directory in place; any exception stops the
		// walk silently, leaving the remaining entries.
		if (dir == null)
			dir = getCacheDir();
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();

		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					clearApplicationCache(children[i]);
				} else {
					children[i].delete();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * dialog
	 * @param infoMap dialog title and message
	 */
	private void appCloseDialog(final HashMap<String, String> infoMap) {

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
		// Back and outside taps cannot dismiss it, so the only way out is the button that finishes
		// the activity.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		// set dialog message
		alertDialog.setMessage(infoMap.get("message"));

		// show dialog
		alertDialog.show();
	}
}
