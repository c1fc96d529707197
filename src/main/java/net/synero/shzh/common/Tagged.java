/*
 * An empty marker interface that declares no methods at all.
 */
package net.synero.shzh.common;

public interface Tagged {
}
