package net.synero.exview.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that runs the Runnable carried in obj of each message 1000.
 */
final class TickHandler extends Handler {

  /**
   * The byte argument is not read. Messages are always handled on the main looper.
   */
  TickHandler(byte unused) {
    super(Looper.getMainLooper());
  }

  @Override
  public void handleMessage(Message msg) {
    // Other codes are ignored. For code 1000, obj must be a Runnable.
    if (msg.what == 1000) {
      ((Runnable) msg.obj).run();
    }
  }
}
