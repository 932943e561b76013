// Stand-in for Umeng feedback's DevReply: a reply from the developer (the stand-in never gets one).
package com.umeng.fb.model;

public class DevReply extends Reply {

	public DevReply(String content) {
		super(content);
	}
}
