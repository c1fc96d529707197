/*
 * An ImageView that fits its drawable inside the view, then lets the user drag with one finger,
 * pinch with two, and long-press to switch between the fitted zoom and an enlarged one. fitToView
 * builds two centered matrices: minValues for the fitted image and maxValues for twice the larger
 * fit ratio. Touch events build matrix from a copy kept in savedMatrix. On release, animateMatrix
 * moves the image to a bounded position by applying MatrixAnimation steps through a Handler.
 * animState records which zoom the next long press goes to.
 */
package net.synero.exview.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * <pre>ImageView Touch缩放</pre>
 */
public class ImageScale extends ImageView {
	/**
	 * 0 is idle, 1 a one-finger drag, 2 a pinch.
	 */
	private int touchMode = 0;
	private float oldDistance;
	/**
	 * 12 is fitted, 11 enlarged and 13 any other zoom. A long press goes to enlarged from 12 or
	 * 13, and back to fitted from 11.
	 */
	int animState = 12;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Matrix values of the fitted image: indexes 0 and 4 hold the scale, 2 and 5 the translation,
	 * as in Android's Matrix layout.
	 */
	float[] minValues = new float[9];
	float[] maxValues = new float[9];
	/**
	 * View center, used to re-center content on release.
	 */
	private PointF center = new PointF();
	
	private int touchSlop;

	private Runnable longPressRunnable = new Runnable() {
		public final void run() {
			ImageScale.this.performLongClick();
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		public final boolean onLongClick(View v) {
			float[] alterValues = new float[9];
			Matrix currentMartix = ImageScale.this.getImageMatrix();
			currentMartix.getValues(alterValues);

			float[] beginValues = new float[9];
			if (animState == 12 || animState == 13) {
				System.arraycopy(maxValues, 0, beginValues, 0,
						maxValues.length);
				animState = 11;
			} else if (animState == 11) {
				System.arraycopy(minValues, 0, beginValues, 0,
						minValues.length);
				animState = 12;
			}
			ImageScale.this.animateMatrix(alterValues, beginValues);
			return true;
		}
	};

	public ImageScale(Context context) {
		super(context);
		// Deferred with post because the view has no size yet inside the constructor.
		post(new Runnable() {
			public void run() {
				fitToView();
			}
		});
	}

	public ImageScale(Context context, AttributeSet attrs) {
		super(context, attrs);
		post(new Runnable() {
			public void run() {
				fitToView();
			}
		});
	}

	public ImageScale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		post(new Runnable() {
			public void run() {
				fitToView();
			}
		});
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	final void fitToView() {
		int viewHeight = getHeight();
		int viewWidth = getWidth();
		if (getDrawable() != null) {
			setScaleType(ScaleType.MATRIX);

			Rect bounds = getDrawable().getBounds();
			// Example: view 1080 x 1920, image 540 x 540. a is about 3.56 and b is 2.0, so scale
			// 2.0 fits the width and maxScale is about 7.11, twice the ratio that fills the
			// height.
			double a = 1.0D * viewHeight / bounds.height();
			double b = 1.0D * viewWidth / bounds.width();
			
			float scale = 0.0F;
			float maxScale = 0.0F;
			
			if(a > b) {
				scale = (float) b;
				maxScale = (float) (a*2);
			} else {
				scale = (float) a;
				maxScale = (float) (b*2);
			}
			
			float[] alterValues = new float[9];
			Matrix currentMartix = getImageMatrix();
			currentMartix.getValues(alterValues);
			alterValues[0] = scale;
			alterValues[4] = scale;
			// Centers the scaled image; the example above gives offsets 0 and 420.
			alterValues[2] = (viewWidth - bounds.width() * scale) / 2;
			alterValues[5] = (viewHeight - bounds.height() * scale) / 2;
			currentMartix.setValues(alterValues);
			setImageMatrix(currentMartix);

			// minValues takes this array itself, while maxValues gets a copy to change.
			minValues = alterValues;
			System.arraycopy(alterValues, 0, maxValues, 0, alterValues.length);
			
			maxValues[0] = maxScale;
			maxValues[4] = maxScale;
			maxValues[2] = (viewWidth - bounds.width() * maxScale) / 2;
			maxValues[5] = (viewHeight - bounds.height() * maxScale) / 2;
			
			center.set(viewWidth / 2, viewHeight / 2);
			
			// touchSlop stays 0 until a drawable has been fitted, so before that any movement
			// counts as a drag.
			ViewConfiguration configuration = ViewConfiguration.get(getContext());
			touchSlop = configuration.getScaledTouchSlop(); 
			setLongClickable(true);
			setOnLongClickListener(longClickListener);
		}
	}

	final void animateMatrix(float[] alterValues, float[] beginValues) {
		final MatrixAnimation animation = new MatrixAnimation(this, alterValues, beginValues);
		animation.setDuration(200L);
		// Each message applies the animation frame for the current wall-clock time and queues
		// another message until getTransformation reports the end. The Handler runs on the calling
		// thread's looper.
		Handler handler = new Handler() {
			public final void dispatchMessage(Message message) {
				long animTime = System.currentTimeMillis();
				Transformation tansformation = new Transformation();
				if (animation.getTransformation(animTime, tansformation)) {
					matrix.reset();
					matrix.set(tansformation.getMatrix());
					savedMatrix.set(tansformation.getMatrix());
					setImageMatrix(matrix);
					sendEmptyMessage(0);
				}
			}
		};
		handler.sendEmptyMessage(0);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The long press fires after the long-press timeout minus the tap timeout. A move past
			// the slop, a pinch, a release or a cancel removes it.
			postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() - ViewConfiguration.getTapTimeout());

			matrix.reset();
			matrix.set(getImageMatrix());
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchMode = 0;
			removeCallbacks(longPressRunnable);
			break;
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			matrix.reset();
			matrix.set(getImageMatrix());
			float[] tempValues = new float[9];
			matrix.getValues(tempValues);
			float[] alterValues = new float[9];

			// At or below the fitted scale and moved off center, the image snaps back to the
			// fitted matrix.
			if (tempValues[0] <= minValues[0] && (tempValues[2] != minValues[2] || tempValues[5] != minValues[5])) {
				System.arraycopy(minValues, 0, alterValues, 0, minValues.length);
				animState = 12;
			} else if (tempValues[0] >= maxValues[0]) {
				animState = 11;
				System.arraycopy(maxValues, 0, alterValues, 0, maxValues.length);
				if (tempValues[2] > 0) {
					alterValues[2] = 0;
				} else if (tempValues[2] < maxValues[2] * 2) {
					alterValues[2] = maxValues[2] * 2;
				} else {
					alterValues[2] = tempValues[2];
				}

				if (tempValues[5] > 0) {
					alterValues[5] = 0;
				} else if (tempValues[5] < maxValues[5] * 2) {
					alterValues[5] = maxValues[5] * 2;
				} else {
					alterValues[5] = tempValues[5];
				}
			} else {
				// Between the two zooms, the current scale stays. On an axis where the image
				// overflows, the current offset is kept within twice the centered offset and 0;
				// where the image fits, it is centered.
				System.arraycopy(tempValues, 0, alterValues, 0, tempValues.length);
				animState = 13;
				Rect bounds = getDrawable().getBounds();

				alterValues[2] = (center.x * 2 - bounds.width() * alterValues[0]) / 2;
				alterValues[5] = (center.y * 2 - bounds.height() * alterValues[4]) / 2;
				if (alterValues[2] < 0) {
					float v = alterValues[2] * 2;
					if (tempValues[2] >= 0) {
						alterValues[2] = 0;
					} else if (tempValues[2] <= v) {
						alterValues[2] = v;
					} else {
						alterValues[2] = tempValues[2];
					}
				}

				if (alterValues[5] < 0) {
					float v = alterValues[5] * 2;
					if (tempValues[5] >= 0) {
						alterValues[5] = 0;
					} else if (tempValues[5] <= v) {
						alterValues[5] = v;
					} else {
						alterValues[5] = tempValues[5];
					}
				}
			}
			animateMatrix(tempValues, alterValues);
			removeCallbacks(longPressRunnable);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only when the fingers are more than 10 px apart, which keeps the
			// ratio below from dividing by a tiny distance.
			oldDistance = spacing(event);
			if (oldDistance > 10f) {
				savedMatrix.set(matrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			if ((Math.abs(x - startPoint.x) >= touchSlop || Math.abs(y - startPoint.y) >= touchSlop) && touchMode == 1) {
				removeCallbacks(longPressRunnable);

				matrix.set(savedMatrix);
				matrix.postTranslate(x - startPoint.x, y - startPoint.y);
			} else if (touchMode == 2) {
				removeCallbacks(longPressRunnable);
				float distance = spacing(event);
				if (distance > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 200 px apart at the start and 300 px now scale the saved
					// matrix by 1.5 around their starting midpoint.
					float scale = distance / oldDistance;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}

			break;
		}
		// Applied after every event; returning true keeps the rest of the gesture coming to this
		// view.
		setImageMatrix(matrix);
		return true;
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Fits the new drawable and recomputes both zoom targets.
		fitToView();
	}
}
