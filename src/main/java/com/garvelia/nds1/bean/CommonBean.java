package com.garvelia.nds1.bean;

import android.app.Application;

/**
 * 앱 공통 정보 (푸시 제목, 메시지, 상태)
 */
public class CommonBean extends Application {
	/**
	 * Written by MyGcmListenerService before state is set to 1.
	 */
	private String pushTitle;
	private String pushMessage;
	// 1: 표시할 푸시 메시지 있음, 0: 없음
	private int state = 0;

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public String getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	public int getState() {
		return state;
	}

	/**
	 * MainActivity sets this back to 0 once the popup is started, so one push opens one popup.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
