/*
 * Steps a SwitchButton's thumb animation one frame at a time, reposting itself through
 * FrameDispatcher for as long as the owner's animating flag stays set.
 */
package net.synero.exview.widget;

final class SwitchAnimRunnable
  implements Runnable
{
  final SwitchButton owner;

  private SwitchAnimRunnable(SwitchButton button)
  {
    this.owner = button;
  }

  SwitchAnimRunnable(SwitchButton button, byte unused)
  {
    this(button);
  }

  public final void run()
  {
    // Velocity is in pixels per second, e.g. 700 moves 11.2 px per frame; reaching offPosition
    // schedules checked true and onPosition checked false, and clearing animating makes the next
    // posted run stop.
    if (this.owner.animating)
    {
      // advance the thumb by one 16 ms frame
      this.owner.animPosition += this.owner.animVelocity * 16.0F / 1000.0F;
      if (this.owner.animPosition <= this.owner.offPosition)
      {
        this.owner.animating = false;
        this.owner.animPosition = this.owner.offPosition;
        this.owner.scheduleCheck(true);
      }
      else if (this.owner.animPosition >= this.owner.onPosition)
      {
        this.owner.animating = false;
        this.owner.animPosition = this.owner.onPosition;
        this.owner.scheduleCheck(false);
      }
      this.owner.thumbPosition = this.owner.animPosition;
      this.owner.thumbX = this.owner.toThumbX(this.owner.thumbPosition);
      this.owner.invalidate();
      FrameDispatcher.postFrame(this);
    }
  }
}
