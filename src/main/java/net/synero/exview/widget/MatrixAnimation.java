/*
 * Animates a 3×3 matrix between two nine-value arrays by linear interpolation of its scale and
 * translation entries; the other entries are taken from fromMatrix for the whole run.
 */
package net.synero.exview.widget;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class MatrixAnimation extends Animation
{
  final ImageScale scale;
  float[] fromMatrix;
  float[] toMatrix;
  // fromMatrix: 动画开始时的mtx;
  // toMatrix: 动画结束后的mtx;
  public MatrixAnimation(ImageScale scale, float[] fromMatrix, float[] toMatrix)
  {
    this.scale = scale;
    this.fromMatrix = fromMatrix;
    this.toMatrix = toMatrix;
  }

  /**
   * In Android's Matrix value order, 0 and 4 are scale X and Y and 2 and 5 are translate X and Y;
   * e.g. scale 1 to 3 at interpolatedTime 0.5 gives 2.
   */
  protected final void applyTransformation(float interpolatedTime, Transformation transformation)
  {
    Matrix matrix = transformation.getMatrix();
    float[] mtx = new float[9];
    System.arraycopy(this.fromMatrix, 0, mtx, 0, this.fromMatrix.length);
    mtx[0] = (this.fromMatrix[0] + (this.toMatrix[0] - this.fromMatrix[0]) * interpolatedTime);
    mtx[4] = (this.fromMatrix[4] + (this.toMatrix[4] - this.fromMatrix[4]) * interpolatedTime);
    mtx[2] = (this.fromMatrix[2] + (this.toMatrix[2] - this.fromMatrix[2]) * interpolatedTime);
    mtx[5] = (this.fromMatrix[5] + (this.toMatrix[5] - this.fromMatrix[5]) * interpolatedTime);   
       
    matrix.setValues(mtx);
  }
  
}
