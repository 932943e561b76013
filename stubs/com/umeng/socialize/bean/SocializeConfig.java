// Stand-in for Umeng social's SocializeConfig. The stand-in sign-in answers at once and starts no
// platform screen, so no request code ever has an SSO handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
