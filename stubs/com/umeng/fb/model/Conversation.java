// Stand-in for Umeng feedback's Conversation: keeps the user's replies; sync reports those added
// since the last sync as sent. No feedback service is rebuilt, so no developer replies come back.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}

	private final List<Reply> replies = new ArrayList<Reply>();
	private int synced;

	public void addUserReply(String content) {
		replies.add(new Reply(content));
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>(replies.subList(synced, replies.size()));
		synced = replies.size();
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(new ArrayList<DevReply>());
	}
}
