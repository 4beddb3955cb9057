/*
 * Copies a Matrix and reads its nine values in getValues order: v[0] and v[3] are the first
 * column, and v[2] and v[5] the translation. From these it gives rotation, uniform scale,
 * translation, and the top-left corner of a width-by-height box after a right-angle rotation.
 */
package com.dorravio.utility;

import android.graphics.Matrix;

public final class MatrixHelper
{
    public MatrixHelper(Matrix source)
    {
      this.matrix = new Matrix();
      this.v = new float[9];
      this.matrix.set(source);
      this.matrix.getValues(this.v);
    }

    /**
     * Reads the copy's values again, before the getters.
     */
    public final void decompose()
    {
      this.matrix.getValues(this.v);
    }

    public final double getRotationRadians()
    {
      return Math.atan2(this.v[3], this.v[0]);
    }

    public final float getAdjustedX(int width, int height)
    {
      // Exact float compare: only rotations of exactly 90, 180 (or -180) or -90 degrees shift the
      // origin.
      float scale = getScale();
      float degrees = (float)Math.toDegrees(getRotationRadians());
      // Example: at 90 degrees with scale 2 (v[0]=0, v[3]=2), height 50 and v[2]=300, the box's
      // left edge is 300-50*2=200.
      if (degrees == 90.0F)
        return this.v[2] - height * scale;
      if ((degrees == 180.0F) || (degrees == -180.0F))
        return this.v[2] - width * scale;
      return this.v[2];
    }

    public final double getRotationDegrees()
    {
      return Math.toDegrees(getRotationRadians());
    }

    public final float getAdjustedY(int width, int height)
    {
      float scale = getScale();
      float degrees = (float)Math.toDegrees(getRotationRadians());
      if ((degrees == 180.0F) || (degrees == -180.0F))
        return this.v[5] - height * scale;
      if ((degrees == -90.0F) || (degrees == 270.0F))
        return this.v[5] - width * scale;
      return this.v[5];
    }

    public final float getScale()
    {
      float scaleX = this.v[0];
      float skewY = this.v[3];
      // The length of the first column; for example, v[0]=0 and v[3]=2 give 2.
      return (float)Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    public final float getTranslateX()
    {
      return this.v[2];
    }

    public final float getTranslateY()
    {
      return this.v[5];
    }

  private Matrix matrix = null;
  private float[] v;
}
