/*
 * An interface with no members, so implementing it adds nothing.
 */
package net.synero.shzh.dmt;

public interface EmptyMarker {
}
