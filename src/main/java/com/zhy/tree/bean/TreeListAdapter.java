/*
 * Android list adapter that shows the tree built by TreeHelper, keeping the full pre-order node
 * list and the subset currently visible. The constructor builds both lists and registers a click
 * listener on the ListView that toggles the tapped row; each toggle recomputes the visible list
 * from the full one and refreshes the view. Every position passed to the adapter methods indexes
 * the visible list, and subclasses supply the row view, which getView then indents by depth.
 */
package com.zhy.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Iterator;
import java.util.List;

public abstract class TreeListAdapter extends BaseAdapter
{
    protected Context context;
    TreeNodeClickListener listener;

    protected List nodes;
    private TreeNode selectedNode;//选中的节点
    protected List visibleNodes;
    protected LayoutInflater inflater;

    /**
     * Throws IllegalAccessException when a reflective read of the beans' annotated fields fails
     * inside buildTree.
     */
    public TreeListAdapter(ListView listView, Context context, List nodes) throws IllegalAccessException
    {
        this.context = context;

        this.nodes = TreeHelper.buildTree(nodes);

        this.visibleNodes = TreeHelper.filterVisible(this.nodes);

        this.inflater = LayoutInflater.from(context);

        //设置ListView的点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapter, View view, int position, long id)
            {
                toggleNode(position);

                //点击接口没有回调方法，此处仅取出被点击的节点
                if (listener != null) {
                    visibleNodes.get(position);
                }
            }
        });
    }

    /**
     * Leaves are ignored. Collapsing also collapses every descendant, and the visible list is
     * rebuilt from the full list instead of edited in place, so rows keep their tree order.
     */
    public final void toggleNode(int position) {
        TreeNode node = (TreeNode) this.visibleNodes.get(position);
        if ((node != null) && (!node.isLeaf())) {
            node.setExpanded(!node.isExpanded());
            this.visibleNodes = TreeHelper.filterVisible(this.nodes);
            notifyDataSetChanged();
        }
    }

    public final TreeNode getSelectedNode() {
        return selectedNode;
    }

    public final void setSelectedNode(TreeNode selectedNode) {
        this.selectedNode = selectedNode;
    }

    /**
     * Matches by reference, so only the exact selected object is flagged visible; with no
     * selection every node is flagged invisible.
     */
    public final void showOnlySelected() {
        Iterator itor = nodes.iterator();

        while (itor.hasNext()) {
            TreeNode node = (TreeNode) itor.next();

            if (node == this.selectedNode) {
                node.setVisible(true);
            }
            else {
                node.setVisible(false);
            }
        }
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return this.visibleNodes.size();
    }

    public Object getItem(int position)
    {
        return this.visibleNodes.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * The returned view must not be null, since getView calls setPadding on it.
     */
    public abstract View getConvertView(TreeNode treeNode, View convertView, ViewGroup parent);

    public View getView(int position, View convertView, ViewGroup parent)
    {
        TreeNode node = (TreeNode) visibleNodes.get(position);
        convertView = getConvertView(node, convertView, parent);

        //设置层级
        int leftPadding = node.getDepth() * 30;
        // Example: a node two links below its root gets 60 pixels of left padding, while the other
        // three sides get 3.
        convertView.setPadding(leftPadding, 3, 3, 3);
        return convertView;
    }
}
