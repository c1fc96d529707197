package net.synero.shzh.jrzb.model;

import android.widget.TextView;

/**
 * 人员信息显示控件: the value texts of the staff card
 */
public final class StaffInfo2 {
	/**
	 * One value view for each StaffInfo field, in the same order.
	 */
	public TextView nameText, emailText, faxText, homeAddressText, homeTelText, mobileText, reserveMobileText;
}
