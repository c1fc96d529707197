/*
 * Empty callback type that the column-driven table adapter holds as its click listener.
 */
package net.synero.shzh.sqcx.sanya;

public interface ColumnClickListener {
}
