/*
 * Callbacks for a third-party login: LoginComple on success with the profile map and platform,
 * Erro otherwise.
 */
package com.dalrotia.xiaotanle.login;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 友盟登录结果回调
 */
public interface UmengInterface {
	/** info holds uid, screen_name and profile_image_url */
	public void LoginComple(Map<String, Object> info, SHARE_MEDIA pMedia);

	public void Erro();
}
