package net.synero.shzh.jrzb.model;

import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;

/**
 * 值班区域树节点
 * 
 */
 public final class AreaNode {
	/**
	 * 节点ID 
	 */
	@TreeNodeId
	public String id;

	/**
	 * 父节点ID 
	 */
	public String parentId;

	/**
	 * 节点显示文本 
	 */
	@TreeNodeLabel
	public String label;
}
