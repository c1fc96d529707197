/*
 * Has no methods; the adapter only checks whether a listener reference is set.
 */
package com.zhy.tree.bean;

public interface TreeNodeClickListener
{
}
