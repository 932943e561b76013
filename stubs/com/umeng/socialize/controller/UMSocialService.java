// Stand-in for Umeng social's sign-in and share service (UMSocialService). Sign-in is not rebuilt:
// it answers at once with an identity for the platform, kept stable per install in preferences.
// Share posts nowhere: it takes the content and reports success (200) when there is content.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	private SocializeConfig config = new SocializeConfig();
	private String shareText, shareImage, shareUrl;

	public SocializeConfig getConfig() {
		return config;
	}

	public void login(Context context, SHARE_MEDIA media, UMDataListener listener) {
		SharedPreferences sp = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			sp.edit().putString("id", id).commit();
		}
		String platform = media == SHARE_MEDIA.QZONE ? "qq" : media.toString().toLowerCase();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", platform + "_" + id);
		info.put("screen_name", platform + id.substring(0, 6));
		// Sign-in through the library gives the platform's avatar URL here; this stub always gives
		// an empty string.
		info.put("profile_image_url", "");
		listener.onComplete(200, info);
	}

	public void setShareContent(String text, String image, String url) {
		shareText = text;
		shareImage = image;
		shareUrl = url;
	}

	/** media is null when the user would have picked the platform on the share board. */
	public void postShare(Context context, SHARE_MEDIA media, SnsPostListener listener) {
		boolean hasContent = (shareText != null && shareText.length() > 0) || shareImage != null || shareUrl != null;
		listener.onComplete(media, hasContent ? 200 : 40000);
	}

	public interface UMDataListener {
		void onComplete(int status, Map<String, Object> info);
	}

	public interface SnsPostListener {
		void onComplete(SHARE_MEDIA media, int status);
	}
}
