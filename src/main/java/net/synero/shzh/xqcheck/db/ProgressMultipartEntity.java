/*
 * Multipart request body that passes its serialized bytes through ProgressOutputStream, so the
 * given listener sees a running byte count and can stop the write.
 */
package net.synero.shzh.xqcheck.db;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressMultipartEntity extends MultipartEntity {
   private ProgressListener listener;

   public ProgressMultipartEntity(ProgressListener listener) {
      super();
      this.listener = listener;
   }

   public final void writeTo(OutputStream outputStream) throws IOException {
      super.writeTo(new ProgressOutputStream(this, outputStream, this.listener));
   }
}
