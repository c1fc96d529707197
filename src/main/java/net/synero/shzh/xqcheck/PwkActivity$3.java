/*
 * Listener for the option pickers: it writes the tapped entry of items, indexed by which, into the
 * target TextView and then closes the dialog.
 */
package net.synero.shzh.xqcheck;

import android.content.DialogInterface;
import android.widget.TextView;

final class PwkActivity$3 implements DialogInterface.OnClickListener {
	final PwkActivity activity;
	private final TextView view;
	private final String[] items;

	PwkActivity$3(PwkActivity activity, TextView view, String[] items) {
		this.activity = activity;
		this.view = view;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.view.setText(this.items[which]);
		dialog.dismiss();
	}

}
