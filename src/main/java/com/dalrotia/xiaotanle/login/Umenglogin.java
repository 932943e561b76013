/*
 * Starts a third-party login through the social SDK and forwards the result to the UmengInterface
 * given at construction.
 */
package com.dalrotia.xiaotanle.login;

import android.app.Activity;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Map;

/**
 * 友盟第三方登录（QQ空间、新浪微博）
 */
public class Umenglogin {
	private Activity activity;
	private UmengInterface umengInterface;
	private UMSocialService mController = new UMSocialService();

	public Umenglogin(Activity activity, UmengInterface umengInterface) {
		this.activity = activity;
		this.umengInterface = umengInterface;
	}

	public UMSocialService getInstance() {
		return mController;
	}

	public void login(final SHARE_MEDIA media, View v) {
		mController.login(activity, media, new UMSocialService.UMDataListener() {
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// A null profile counts as a failure even with status 200. The platform captured
				// from login is passed back together with the profile.
				if (status == 200 && info != null) {
					umengInterface.LoginComple(info, media);
				} else {
					umengInterface.Erro();
				}
			}
		});
	}
}
