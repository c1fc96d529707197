/*
 * Declares a single no-argument refresh method for implementers.
 */
package net.synero.shzh.common;

public interface Refreshable {
	void refresh();
}
