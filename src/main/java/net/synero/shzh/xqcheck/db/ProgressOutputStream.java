/*
 * Output stream wrapper used by ProgressMultipartEntity. Before each write it asks the listener
 * whether to stop, and throws NetworkIoException if so. Otherwise it forwards the bytes and
 * reports the cumulative count.
 */
package net.synero.shzh.xqcheck.db;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ProgressOutputStream extends FilterOutputStream {
   final ProgressMultipartEntity owner;
   private ProgressListener listener;
   private long bytesWritten;

   public ProgressOutputStream(ProgressMultipartEntity owner, OutputStream outputStream, ProgressListener listener) {
      super(outputStream);
      this.owner = owner;
      this.listener = listener;
      this.bytesWritten = 0L;
   }

   public final void write(int b) throws IOException {
      if(this.listener.isCancelled()) {
         throw new NetworkIoException();
      }else {
         this.out.write(b);
         long bytesWritten = this.bytesWritten + 1L;
         this.bytesWritten = bytesWritten;
         this.listener.onProgress(bytesWritten);
      }
   }

   /**
    * FilterOutputStream would otherwise split the block into single-byte write(int) calls, so this
    * override passes it through in one call and counts len bytes.
    */
   public final void write(byte[] buf, int off, int len) throws IOException {
      if(this.listener.isCancelled()) {
         throw new NetworkIoException();
      }else {
         this.out.write(buf, off, len);
         this.bytesWritten = this.bytesWritten + (long)len;
         this.listener.onProgress(this.bytesWritten);
      }
   }
}
