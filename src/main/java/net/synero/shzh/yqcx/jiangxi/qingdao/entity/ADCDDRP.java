/*
 * Plain holder pairing a district name with a rainfall value stored as a double.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.entity;

public class ADCDDRP {

	public String ADDVNM;
	public double CITYDRP;

}
