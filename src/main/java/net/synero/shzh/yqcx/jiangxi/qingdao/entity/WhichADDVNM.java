package net.synero.shzh.yqcx.jiangxi.qingdao.entity;

/**
 * Holds four Boolean flags as nullable public fields, so an unset flag stays null rather than
 * false.
 */
public class WhichADDVNM {
	public Boolean IS_SUICHANG;
	public Boolean IS_QD;
	public Boolean SHOW_DETAIL_BUTTON;
	public Boolean SHOW_AVG_DRP;
}
