// Stand-in for the Getui push SDK's MessageManager. Push is not rebuilt: initialize does nothing.
package com.igexin.slavesdk;

import android.content.Context;

public class MessageManager {

	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}
}
