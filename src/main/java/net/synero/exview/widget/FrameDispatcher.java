/*
 * Queues a Runnable as a message's obj, with what code 1000, on one shared static TickHandler,
 * delivered after 16 ms, roughly one display frame.
 */
package net.synero.exview.widget;

import android.os.Handler;
import android.os.Message;

public final class FrameDispatcher
{
  private static final Handler frameHandler = new TickHandler((byte)0);

  public static void postFrame(Runnable runnable)
  {
    Message message = new Message();
    message.obj = runnable;
    message.what = 1000;
    frameHandler.sendMessageDelayed(message, 16L);
  }
}
