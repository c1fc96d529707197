/*
 * Keeps the Scrollable objects that TableList moves together on each horizontal scroll.
 */
package net.synero.exview.hvlist;

import java.util.ArrayList;
import java.util.List;

public final class ScrollDispatcher {
	List listeners = new ArrayList();
	
	public final void addListener(Scrollable scrollable) {
		listeners.add(scrollable);
	}
}
