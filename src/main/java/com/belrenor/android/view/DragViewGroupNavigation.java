package com.belrenor.android.view;

/**
 * Told when a drag group moves to another page.
 */
public interface DragViewGroupNavigation {
	/**
	 * @param to the new page (DoubleDragViewGroup: its child slot)
	 * @param from the page left
	 * @param total the group's child count
	 */
	void onChange(int to, int from, int total);
}
