/*
 * Turns a list of arbitrary beans into linked TreeNode objects and a flat, depth-first list of
 * them, then picks which nodes a list view should show. convertToNodes reads each bean's annotated
 * id, parent id and label fields by reflection, links every pair of nodes whose ids match and
 * gives each node a first icon. findRoots keeps the nodes left without a parent, and addNodes
 * walks each root's subtree in pre-order, marking nodes expanded down to a level limit.
 * filterVisible is called later on that flat list and depends on the expanded flags stored in the
 * nodes.
 */
package com.zhy.tree.bean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.synero.shzh.R;

/*
 * 此类对传递进来的用户自定义对象进行包装。
 * 1、把这些对象包装成带树属性的节点，这就是TreeNode
 * 2、过滤出需要在当前可视界面上显示的节点，如果相对父节点，都不能展开，那么这些节点也不可见
 * 3、提供按钮是否展开的图标资源
 *
 */
public final class TreeHelper
{

    //传入我们的普通bean，转成我们想要的ListTree
    public static List buildTree(List objs) throws IllegalAccessException
    {
        List nodes = convertToNodes(objs);
        List result = new ArrayList();
        List rootNodes = findRoots(nodes);

        Iterator itor = rootNodes.iterator();
        while (itor.hasNext()) {
            TreeNode node = (TreeNode) itor.next();
            // Roots start at level 1 and the limit is 10, so a node is expanded when it sits at
            // most nine links below its root; a node ten links down (level 11) keeps its current
            // flag.
            addNodes(result, node, 10, 1);//expandLevel
        }

        return result;
    }

    /**
     * Only nodes with children get an expand or collapse drawable; leaves get -1, which here means
     * no icon.
     */
    private static void assignIcon(TreeNode node)
    {
        if (node.getChildren().size() > 0 && node.isExpanded()) {
            node.setIcon(R.drawable.bj_ex);//图标展开
        }
        else if (node.getChildren().size() > 0 && !node.isExpanded()) {
            node.setIcon(R.drawable.bj_ec);//图标关闭
        }
        else {
            node.setIcon(-1);//图标无
        }
    }

    /**
     * Pre-order: each node is added before its children, so every subtree stays contiguous in the
     * flat list, in the order its children were linked.
     */
    private static void addNodes(List container, TreeNode node, int expandLevel, int currentLevel)
    {
        container.add(node);

        if (expandLevel >= currentLevel) {
            node.setExpanded(true);//展开节点
        }


        if (node.isLeaf()) {
            return;
        }

        for (int i = 0; i < node.getChildren().size(); i++) {
            addNodes(container, (TreeNode) node.getChildren().get(i), expandLevel, currentLevel + 1);
        }
    }

    public static List filterVisible(List nodes)
    {
        List result = new ArrayList();

        Iterator itor = nodes.iterator();
        while (itor.hasNext()) {
            TreeNode node = (TreeNode) itor.next();

            // Only the direct parent is checked, which is enough because collapsing a node also
            // collapses all its descendants, so nodes under a collapsed ancestor stay hidden.
            if (node.isRoot() || node.isParentExpanded()) {
                assignIcon(node);
                result.add(node);
            }
        }

        return result;
    }

    private static List convertToNodes(List objs) throws IllegalAccessException {
        List nodes = new ArrayList();
        Iterator it = objs.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            // getDeclaredFields sees only fields declared in the bean's own class, not inherited
            // ones; annotated fields must hold Strings or the cast throws ClassCastException, and
            // a missing id or pid annotation leaves the value "-1".
            Field[] fields = obj.getClass().getDeclaredFields();
            String id = "-1";
            String pid = "-1";
            String label = null;
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    id = (String) f.get(obj);
                }
                if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pid = (String) f.get(obj);
                }
                if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    label = (String) f.get(obj);
                }
                // Stops scanning once all three values are found; a real id or pid of "-1" keeps
                // the scan going to the last field.
                if (!id.equals("-1") && !pid.equals("-1") && label != null) {
                    break;
                }
            }
            TreeNode treeNode = new TreeNode(id, pid, label);
            nodes.add(treeNode);
        }

        // Each unordered pair is compared once, in both directions, so a parent may come before or
        // after its child in the input; the cost grows with the square of the node count.
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode no = (TreeNode) nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                TreeNode n = (TreeNode) nodes.get(j);
                if (n.getPid().equals(no.getId())) {
                    no.getChildren().add(n);
                    n.setParent(no);
                }
                else if (n.getId().equals(no.getPid())) {
                    n.getChildren().add(no);
                    no.setParent(n);
                }
            }
        }

        //设置树节点默认的图标
        Iterator itor = nodes.iterator();
        while (itor.hasNext()) {
            TreeNode node = (TreeNode)itor.next();
            assignIcon(node);//赋图标关闭
        }

        return nodes;
    }

    /**
     * A root is any node whose pid matched no other node's id, including a node whose parent is
     * absent from the input.
     */
    private static List findRoots(List nodes)
    {
        List roots = new ArrayList();
        Iterator itor = nodes.iterator();
        while (itor.hasNext()) {
            TreeNode node = (TreeNode) itor.next();
            if (node.isRoot()) {
                roots.add(node);
            }
        }

        return roots;
    }
}
