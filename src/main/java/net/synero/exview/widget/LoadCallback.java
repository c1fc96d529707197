/*
 * Receives the outcome of an ImageDownloader request: a decoded bitmap or an error.
 */
package net.synero.exview.widget;

import android.graphics.Bitmap;

public abstract interface LoadCallback
{
  public abstract void onError();

  public abstract void onLoaded(Bitmap bitmap);
}
