package net.synero.shzh.jrzb.model;

/**
 * 人员详细信息, as the server sends it (field names are the JSON keys)
 */
public final class StaffInfo {
	/**
	 * Every field may be null when the server leaves its key out.
	 */
	public String name, email, fax, homeAddress, homeTel, mobile, reserveMobile;
}
