/*
 * Receives the "txl2.TXL2Activity" broadcast and drives the activity's loading state. State 1
 * shows the loading dialog. State 3 removes it, resets navigation and rebuilds the list from the
 * root departments. Any other state is ignored.
 */
package net.synero.shzh.txl2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContactReceiver extends BroadcastReceiver {
    final TXL2Activity activity;
    
	ContactReceiver(TXL2Activity txl2) {
		this.activity=txl2;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
	System.out.println("接收广播");
	if (intent.getAction().equals("txl2.TXL2Activity")) {
	    // A missing "state" extra reads as 1, the waiting state.
	    int status = intent.getIntExtra("state", 1);
	    switch (status) {
		// 等待状态
	    case 1:
		activity.showDialog(TXL2Activity.DIALOG_LOADING);
		break;
		// 完成状态
	    case 3:
		activity.removeDialog(TXL2Activity.DIALOG_LOADING);
		
		activity.resetNavigation();
		activity.contacts = activity.store.loadGroupsByParent(String.valueOf(TXL2Activity.rootParentId));
		activity.adapter = new ContactListAdapter(activity, activity.contacts);
		activity.adapter.setShowDuties(activity.showDuty);
		activity.listView.setAdapter(activity.adapter);
		break;
	    }
	}
    }
}
