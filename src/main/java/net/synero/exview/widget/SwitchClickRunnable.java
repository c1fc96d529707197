/*
 * Posted by SwitchButton on a tap so that performClick, and with it the switch animation, runs on
 * a later pass of the view's thread.
 */
package net.synero.exview.widget;

final class SwitchClickRunnable
  implements Runnable
{
  final SwitchButton owner;

  private SwitchClickRunnable(SwitchButton button)
  {
    this.owner = button;
  }

  SwitchClickRunnable(SwitchButton button, byte unused)
  {
    this(button);
  }

  public final void run()
  {
    this.owner.performClick();
  }
}
