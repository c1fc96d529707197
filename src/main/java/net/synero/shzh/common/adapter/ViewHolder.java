package net.synero.shzh.common.adapter;

/**
 * 列表项关联的值
 *
 */
public final class ViewHolder {

    // 值
    public String value;

}
