/*
 * Callback interface with four no-argument notifications: maximized, minimized, closed to the
 * left, and closed to the right.
 */
package com.dalrotia.xiaotanle.view;

public interface DraggableListener {

	void onMaximized();

	void onMinimized();

	void onClosedToLeft();

	void onClosedToRight();

}
