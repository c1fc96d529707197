/*
 * Callbacks for an area selection, a click on a person id, a loaded list and an error message.
 */
package net.synero.shzh.jrzb.listener;

import java.util.List;

import net.synero.shzh.jrzb.adapter.AreaTreeAdapter;

/**
 * 区域/人员选择回调接口
 * 
 */
public interface ItemActionListener {

	void onAreaSelected(AreaTreeAdapter adapter);

	void onItemClick(int id);
	
	void onListLoaded(List list);
	
	void onError(String errorMsg);
}
