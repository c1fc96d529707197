package net.synero.shzh.jrzb.model;

/**
 * 值班信息: one roster row, a duty group (its name starts with the duty date) and its three
 * roles. An id of -1 means nobody holds the role, so the name is no link.
 */
public final class DutyInfo {
	public String groupName;
	public String dutyStaffName, leaderName, directorName;
	/**
	 * All three ids start at -1, so a role that is never filled shows as unlinked.
	 */
	public int dutyStaffId = -1, leaderId = -1, directorId = -1;
}
