package net.synero.shzh.dmt;

/**
 * One photo or video of a report: file name, local path, type ("image" or "video") and its own key.
 */
public class Attachment {
	/**
	 * All fields are public and null until assigned.
	 */
	public String name;
	public String path;
	public String type;
	public String uuid;
}
