/*
 * A CheckBox subclass that draws its own sliding switch from bitmaps and keeps its own checked
 * flag instead of the superclass's. Dragging moves the thumb between offPosition and onPosition; a
 * short tap posts a SwitchClickRunnable that animates to the opposite state, and a release after
 * dragging animates toward the nearer end. SwitchAnimRunnable moves the thumb frame by frame and,
 * at either end, calls scheduleCheck, which sets the state 10 ms later and notifies listeners.
 * Checked corresponds to the thumb at offPosition, unchecked to onPosition.
 */
package net.synero.exview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.synero.shzh.R;

public class SwitchButton extends CheckBox
{
  private Paint paint;
  private int alpha;
  private final int maxAlpha = 255;
  private SwitchClickRunnable clickRunnable;
  /**
   * isChecked returns this field, not the CheckBox state, and setChecked updates only this field.
   */
  private boolean checked = false;   
  float thumbX;
  private Bitmap thumbBitmap, bottomBitmap, unpressedBitmap, pressedBitmap, frameBitmap, maskBitmap;
  private float thumbWidth, maskWidth, maskHeight;
  float onPosition, offPosition;
  private float downX, downY;   
  private float startOffset;
  float animPosition;
  float animVelocity;
  float thumbPosition; 
  /**
   * Set by startAnimation and cleared by SwitchAnimRunnable when the thumb reaches either end.
   */
  boolean animating;
  /**
   * True when the thumb centre passed the midpoint toward onPosition during the last move; it
   * decides which way a drag release animates.
   */
  private boolean movedPastMiddle;
  private int pressTimeout, touchSlop;
  private CompoundButton.OnCheckedChangeListener checkedListener, secondaryCheckedListener;
  /**
   * Guards against nesting: if a listener calls setChecked, the state changes but no second round
   * of notifications starts.
   */
  private boolean notifying;

  
  public SwitchButton(Context context)
  {
    this(context, null);
  }

  public SwitchButton(Context context, AttributeSet attrs)
  {
    this(context, attrs, android.R.attr.checkboxStyle);
  }

  public SwitchButton(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    
    this.paint = new Paint();
    this.paint.setColor(Color.WHITE);
    this.alpha = this.maxAlpha;
    Resources r = context.getResources();
    // Both limits decide at ACTION_UP whether the gesture counts as a tap.
    this.pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    
    this.bottomBitmap = BitmapFactory.decodeResource(r, R.drawable.switch_btn_bottom);
    this.pressedBitmap = BitmapFactory.decodeResource(r, R.drawable.switch_btn_pressed);
    this.unpressedBitmap = BitmapFactory.decodeResource(r, R.drawable.switch_btn_unpressed);
    this.frameBitmap = BitmapFactory.decodeResource(r, R.drawable.switch_btn_frame);
    this.maskBitmap = BitmapFactory.decodeResource(r, R.drawable.switch_btn_mask);
    this.thumbBitmap = this.unpressedBitmap;
    this.thumbWidth = pressedBitmap.getWidth();
    this.maskWidth = maskBitmap.getWidth();
    this.maskHeight = maskBitmap.getHeight();
    // Positions are thumb centres: half a thumb in from the right edge and half a thumb in from the
    // left edge of the mask. Example: mask 100 wide and thumb 40 give onPosition 80 and
    // offPosition 20.
    this.onPosition = (this.maskWidth - this.thumbWidth / 2.0F);
    this.offPosition = (this.thumbWidth / 2.0F);
    // checked starts false, so the thumb starts at onPosition.
    this.thumbPosition = this.checked ? this.offPosition : this.onPosition;
    this.thumbX = toThumbX(this.thumbPosition);
    
    final float scale = getResources().getDisplayMetrics().density;
    // Density-scaled and rounded, e.g. density 1.5 gives 525 for dragDistance and 23 for
    // verticalPadding; dragDistance is used as the animation speed in pixels per second.
    dragDistance = (int) (350 * scale + 0.5f);
    verticalPadding = (int) (15 * scale + 0.5f);
    clipRect = new RectF(0, verticalPadding, maskBitmap.getWidth(), verticalPadding + maskBitmap.getHeight());
    
    srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
  }
  
  float toThumbX(float position)
  {
    return position - this.thumbWidth / 2.0F;
  }

  /**
   * Posting delays the state change by 10 ms on the view's thread instead of changing it from
   * inside the animation frame.
   */
  void scheduleCheck(final boolean value)
  {
    postDelayed(new Runnable() {
      public final void run() {
        SwitchButton.this.setChecked(value);
      }
    }
    , 10L);
  }

  /**
   * Negative velocity moves toward offPosition (checked), positive toward onPosition; the
   * animation starts from the current thumb position, so a release mid-drag continues from where
   * the finger left it.
   */
  private void startAnimation(boolean toChecked)
  {
    this.animating = true;
    this.animVelocity = (toChecked ? -this.dragDistance : this.dragDistance);
    this.animPosition = this.thumbPosition;
    new SwitchAnimRunnable(this, (byte)0).run();
  }

  public boolean isChecked()
  {
    return this.checked;
  }

  private float dragDistance;
  private RectF clipRect;
  private int verticalPadding;
  private PorterDuffXfermode srcInMode;
  
  /**
   * The bottom bitmap slides with thumbX and is cropped to the mask by SRC_IN; the layer alpha
   * drops to half when disabled.
   */
  protected void onDraw(Canvas canvas)
  {
    // save a new 'layer' of canvas drawing, with a new transparency alpha value
    canvas.saveLayerAlpha(clipRect, alpha, Canvas.ALL_SAVE_FLAG);
    // next, draw the mask into that layer
    canvas.drawBitmap(maskBitmap, 0.0F, verticalPadding, this.paint);
    // use the SRC_IN mode
    this.paint.setXfermode(this.srcInMode);
    // and show the 'bottom' into that layer, using the 'mode' to crop it to
    // the visible maskBitmap area
    canvas.drawBitmap(bottomBitmap, this.thumbX, verticalPadding, this.paint);
    // toss out the mode
    this.paint.setXfermode(null);
    // draw the frameBitmap on top of that
    canvas.drawBitmap(frameBitmap, 0.0F, verticalPadding, this.paint);
    // draw the thumbBitmap on top of that
    canvas.drawBitmap(this.thumbBitmap, this.thumbX, verticalPadding, this.paint);
    // return an 'unmodified' canvas
    canvas.restore();
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The measure specs are ignored: width is the mask width and height is the mask plus padding
    // above and below, e.g. mask 40 and padding 23 give 86.
    setMeasuredDimension((int)this.maskWidth, (int)(this.maskHeight + 2 * verticalPadding));
  }

  /**
   * Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP; returning isEnabled() means a
   * disabled switch declines the down event and so gets no later events of that gesture.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    float x = event.getX();
    float y = event.getY();
    float dx = Math.abs(x - this.downX);
    float dy = Math.abs(y - this.downY);
    switch (action)
    {
    case 0:
      ViewParent v = getParent();
      // Keeps a scrolling parent from taking over the horizontal drag.
      if (v != null) v.requestDisallowInterceptTouchEvent(true);
      this.downX = x;
      this.downY = y;
      this.thumbBitmap = this.pressedBitmap;
      // The drag starts from the resting position of the current state.
      this.startOffset = (this.checked ? this.offPosition : this.onPosition);
      break;
    case 2:
      long eventTime = event.getEventTime();
      long downTime = event.getDownTime();
      // The thumb follows the finger and is clamped to the two ends, e.g. start 80 and a 30 px
      // move left gives 50.
      this.thumbPosition = (this.startOffset + event.getX() - this.downX);
      if (this.thumbPosition >= this.onPosition)
        this.thumbPosition = this.onPosition;
      if (this.thumbPosition <= this.offPosition)
        this.thumbPosition = this.offPosition;
      // The midpoint lies halfway between the ends, e.g. off 20 and on 80 give 50.
      boolean pastMiddle = this.thumbPosition > this.offPosition + (this.onPosition - this.offPosition) / 2.0F;
      this.movedPastMiddle = pastMiddle;
      this.thumbX = toThumbX(this.thumbPosition);
      break;
    case 1:
      this.thumbBitmap = this.unpressedBitmap;
      float pressDuration = event.getEventTime() - event.getDownTime();
      // A tap needs movement under touchSlop on both axes and a duration under pressTimeout; the
      // click is posted, and it runs immediately only if posting fails.
      if ((dy < this.touchSlop) && (dx < this.touchSlop) && (pressDuration < this.pressTimeout))
      {
        if (this.clickRunnable == null)
          this.clickRunnable = new SwitchClickRunnable(this, (byte)0);
        if (!post(this.clickRunnable))
          performClick();
      }
      else
        startAnimation(!this.movedPastMiddle);
      break;
    default:
    }
    invalidate();
    return isEnabled();
  }

  /**
   * Starts the animation instead of toggling at once and does not call the CheckBox
   * implementation.
   */
  public boolean performClick()
  {
    startAnimation(!this.checked);
    return true;
  }

  /**
   * Equal values do nothing; otherwise the thumb jumps to the matching end without animation
   * before the listeners run.
   */
  public void setChecked(boolean value)
  {
    if (this.checked != value)
    {
      this.checked = value;
      this.thumbPosition = (value ? this.offPosition : this.onPosition);
      this.thumbX = toThumbX(this.thumbPosition);
      invalidate();
      if (!this.notifying)
      {
        this.notifying = true;
        if (this.checkedListener != null)
          this.checkedListener.onCheckedChanged(this, this.checked);
        if (this.secondaryCheckedListener != null)
          this.secondaryCheckedListener.onCheckedChanged(this, this.checked);
        this.notifying = false;
      }
    }
  }

  /**
   * Disabled halves the drawing alpha: 255 becomes 127.
   */
  public void setEnabled(boolean enabled)
  {
    int i = this.maxAlpha;
    if (!enabled)
      i /= 2;
    this.alpha = i;
    super.setEnabled(enabled);
  }

  /**
   * Stores only the primary listener; the CheckBox's own listener is not set.
   */
  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
  {
    this.checkedListener = listener;
  }

  /**
   * Switches the state without animation.
   */
  public void toggle()
  {
    setChecked(!this.checked);
  }
}
