/*
 * A plain IOException subtype that adds no fields, constructors or methods.
 */
package net.synero.shzh.xqcheck.db;

import java.io.IOException;

@SuppressWarnings("serial")
public final class NetworkIoException extends IOException {
}
