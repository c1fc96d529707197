/*
 * Flat rainfall record with public fields; unlike StationInfoEntity, DRP here is a double.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.entity;

public class YQJsonData {

	// {"ADDVNM":"市北","DRP":"0","BSNM":"石河","STNM":"南九间棚","STCD":"10105T90",
	// "LGTD":119.979,"LTTD":36.2192}]
	public String ADDVNM;
	public String BSNM;
	public String STNM;
	public String STCD;
	public double DRP;
	public double LGTD;
	public double LTTD;

}
