/*
 * Tree node holding an id, a parent id, a label, child and parent links, and UI state for
 * expansion, icon and visibility. Root, leaf and depth are worked out from the links on each call
 * rather than stored. Collapsing cascades to all descendants, while expanding changes only the
 * node itself.
 */
package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*********************************************************************
 * 树节点，此类记录了所有树节点通用的属性
 *******************************************************************/

public final class TreeNode
{
    private String id;
    /**
     * Only the no-argument constructor keeps this "0"; the three-argument constructor overwrites
     * it.
     */
    private String pid = "0";
    private String label;
    private boolean expanded = false;
    private List children = new ArrayList();
    private TreeNode parent;
    private int icon;
    private boolean visible;

    public TreeNode() {}

    public TreeNode(String id, String pid, String label) {
        this.id = id;
        this.pid = pid;
        this.label = label;
    }

    public final String getId() {
        return id;
    }

    public final String getPid() {
        return pid;
    }

    public final String getLabel() {
        return label;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final int getIcon() {
        return icon;
    }

    public final List getChildren() {
        return children;
    }

    public final boolean isRoot() {
        return parent == null;
    }

    /**
     * Returns false for a root, and checks only the direct parent, not further ancestors.
     */
    public final boolean isParentExpanded() {
        if (parent == null) {
            return false;
        }

        return parent.expanded;
    }

    public final boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * Walks parent links up to the root: a root gives 0, a grandchild of a root gives 2.
     */
    public final int getDepth() {
        if (parent == null) {
            return 0;
        }
        else {
            return parent.getDepth() + 1;
        }
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Passing true affects only this node, so its children keep whatever expansion flags they
     * already had.
     */
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;

        //如果不展开父节点，则子节点也不展开
        if (!expanded) {
            Iterator itor = children.iterator();
            while (itor.hasNext()) {
                TreeNode node = (TreeNode) itor.next();
                node.setExpanded(expanded);
            }
        }
    }

}
