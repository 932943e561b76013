/*
 * Posts share content through the social SDK's controller, with one controller per UmengShare.
 * Each call sets the content on the controller, then posts it with a listener that reacts only to
 * status 200.
 */
package com.dalrotia.xiaotanle.login;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.UILApplication;

/**
 * 友盟分享
 */
public class UmengShare {
	private Activity activity;
	private UMSocialService mController = new UMSocialService();

	public UmengShare(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 分享应用到指定平台
	 */
	public void shareUP(SHARE_MEDIA media) {
		// Shares the app itself: the app name as text, share.jpg on the API host as the image, and
		// the host as the link.
		mController.setShareContent(activity.getString(R.string.app_name),
				UILApplication.getWebServerHost() + "share.jpg", UILApplication.getWebServerHost());
		mController.postShare(activity, media, new UMSocialService.SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA media, int status) {
				if (status == 200) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 分享内容：图片地址、文字、链接；成功后回调shareBack(v, position)
	 */
	public void share(String image, String text, String url, final int position, final View v, final shareCallBack callBack) {
		mController.setShareContent(text, image, url);
		mController.postShare(activity, null, new UMSocialService.SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA media, int status) {
				if (status == 200) {
					// v and position are passed back unchanged so the caller can find the shared
					// item. A failed share gives no callback.
					callBack.shareBack(v, position);
				}
			}
		});
	}

	public interface shareCallBack {
		public void shareBack(View v, int position);
	}
}
