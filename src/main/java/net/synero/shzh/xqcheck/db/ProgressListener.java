/*
 * Callback that an upload polls to check for cancellation and that it tells each new running byte
 * total.
 */
package net.synero.shzh.xqcheck.db;

public interface ProgressListener {
   boolean isCancelled();

   void onProgress(long bytesWritten);
}
