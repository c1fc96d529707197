package net.synero.shzh.jrzb.model;

import java.util.List;

/**
 * 人员值班信息列表数据
 * 
 */
public class StaffListResult {

	/**
	 * 返回消息
	 */
	public String message;

	/**
	 * 结果列表 数据数组。
	 */
	public List<Option> list;
}
