// Stand-in for the newpopupmenu library's PopupMenu: a popup window of the given size whose
// header shows a title and which tells the listener when it is dismissed.
package com.u1aryz.android.lib.newpopupmenu;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupMenu {

	private final PopupWindow mWindow;
	private final TextView mHeader;

	public PopupMenu(Context context, int height, int width, PopupWindow.OnDismissListener listener) {
		mHeader = new TextView(context);
		mWindow = new PopupWindow(mHeader, width, height);
		mWindow.setOnDismissListener(listener);
	}

	public void setHeaderTitle(CharSequence title) {
		mHeader.setText(title);
	}
}
