/*
 * Declares four no-argument notifications: open, close, show and hide.
 */
package net.synero.shzh.common;

public interface SlidingCallbacks {
	public void onOpen();

	public void onClose();

	public void onShow();

	public void onHide();
}
