/*
 * Declares no methods; DownloadTask only keeps an instance given through setErrorListener.
 */
package net.synero.shzh.update;

public interface DownloadErrorListener {
}
