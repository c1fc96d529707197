/*
 * Plain descriptor for one table column: the row key to read, the header title, the value type and
 * an optional format pattern.
 */
package net.synero.shzh.sqcx.sanya;

public final class ColumnInfo {
    String format;
    String key;
    String title;
    String type;
}
