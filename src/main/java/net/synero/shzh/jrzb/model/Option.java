/*
 * Plain option record whose toString joins label and code with a comma.
 */
package net.synero.shzh.jrzb.model;

/**
 * 选项数据
 * 
 */
public final class Option {

	public int id;
	public String label;
	public String name;
	public String code;
	
	@Override
	public final String toString() {
		return label + "," + code;
	}
}
