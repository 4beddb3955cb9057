package com.telvaza.tech.hm.pigeon.imageeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Image view with two touch modes: DRAW records finger strokes as paths painted over the image,
 * EDIT pans and pinch-zooms the image through imageMatrix.
 */
public class ImageViewEx
    extends ImageView {

  private int                 touchOffsetY;
  private int                 touchOffsetX;
  private float               scaleRatio;
  private int                 downRawY;
  private int                 downRawX;
  private float               startDistance;
  private float               currentDistance;
  int                         viewWidth;
  int                         viewHeight;
  private int                 limitWidth;
  private int                 limitHeight;
  private int                 maxWidth;
  private int                 maxHeight;
  private ZoomAnimTask zoomTask;
  private Bitmap              bitmap;
  private int                 bitmapWidth;
  private int                 bitmapHeight;
  /**
   * Always ends with the path that is currently being drawn; finished strokes stay in front of it.
   */
  private ArrayList<Path>     paths          = new ArrayList<Path>();
  private ArrayList           redoPaths      = new ArrayList();
  private Path                currentPath;
  private ViewMode            mode           = ViewMode.EDIT;

  Activity activity;

  private Canvas canvas;

  private Paint paint;

  Rect drawableBounds;

  // Layout bounds captured on the first layout pass
  int layoutTop = -1;
  int layoutRight = -1;
  int layoutBottom = -1;
  int layoutLeft = -1;

  private TouchState touchState = TouchState.NONE;

  public final void setPaintColor(int paramInt)
  {
    this.paint.setColor(paramInt);
  }

  public final void setActivity(Activity paramActivity)
  {
    this.activity = paramActivity;
  }

  public final void setMode(ViewMode paramViewMode)
  {
    this.mode = paramViewMode;
  }

  /**
   * The fresh empty path is added back so the next stroke has a target in the list.
   */
  public final void clearDrawing()
  {
    this.paths.clear();
    this.currentPath.reset();
    invalidate();
    this.currentPath = new Path();
    this.paths.add(this.currentPath);
  }

  // Area the drawable currently occupies on screen under the image matrix
  final Rect getDisplayRect() {
    Rect localRect = new Rect();

    // A view that holds no drawable occupies an empty rect.
    if (getDrawable() == null) {
      return localRect;
    }

    float[] arrayOfFloat = new float[9];

    this.matrixBuffer.set(getImageMatrix());

    this.matrixBuffer.getValues(arrayOfFloat);

    localRect.left = ((int)arrayOfFloat[2]);
    localRect.top = ((int)arrayOfFloat[5]);

    this.drawableBounds = getDrawable().getBounds();

    float f1 = this.drawableBounds.width();
    localRect.right = ((int)(localRect.left + f1 * arrayOfFloat[0]));

    float f2 = this.drawableBounds.height();
    localRect.bottom = ((int)(localRect.top + f2 * arrayOfFloat[4]));

    return localRect;
  }

  public final int getPaintColor() {
    return this.paint.getColor();
  }

  public final Drawable getSourceDrawable(){
    return getDrawable();
  }

  public final ArrayList<Path> getPaths() {
    return this.paths;
  }

  public final Paint getPaint(){
    return this.paint;
  }

  /**
   * Strokes are drawn in view coordinates on top of the image, so they do not follow a later pan
   * or zoom.
   */
  @Override
  protected void onDraw(Canvas paramCanvas) {
    super.onDraw(paramCanvas);

    for (Iterator localIterator = this.paths.iterator(); localIterator.hasNext(); ) {
      Path localObject = (Path)localIterator.next();
      paramCanvas.drawPath(localObject, this.paint);
    }
  }

  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4){
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);

    // Runs only on the first layout; the view size and overflow flags are fixed from then on.
    if (layoutTop == -1) {
      layoutTop = paramInt2;
      layoutLeft = paramInt1;
      layoutBottom = paramInt4;
      layoutRight = paramInt3;

      Rect localRect = getDisplayRect();
      int displayWidth = localRect.width();
      int displayHeight = localRect.height();

      this.viewHeight = getMeasuredHeight();
      this.viewWidth = getMeasuredWidth();

      if (displayWidth >= this.viewWidth && displayHeight >= this.viewHeight) {
        int fullHeight = this.viewHeight;
        int fullWidth = this.viewWidth;
      }
      else if ((displayWidth < this.viewWidth) && (displayHeight >= this.viewHeight)) {
      }

      this.limitWidth = this.viewWidth;
      this.limitHeight = this.viewHeight;
      this.maxWidth = this.viewWidth;
      this.maxHeight = this.viewHeight;


      // The overflow flags decide whether EDIT-mode dragging may move the image on each axis.
      if (displayHeight > this.viewHeight) {
        this.overflowY = true;
      }
      if (displayWidth > this.viewWidth) {
        this.overflowX = true;
      }
      invalidate();
    }
  }

  private boolean overflowX = false;
  private boolean overflowY = false;
  private boolean needsFit = false;

  /**
   * This constructor creates no paint or path, so drawing, clearDrawing and getPaintColor need the
   * AttributeSet constructor.
   */
  public ImageViewEx(Context paramContext){
    super(paramContext);
  }

  public ImageViewEx(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);

    setFocusable(true);
    setFocusableInTouchMode(true);

    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setDither(true);
    this.paint.setColor(Color.RED);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeJoin(Paint.Join.ROUND);
    this.paint.setStrokeCap(Paint.Cap.ROUND);
    this.paint.setStrokeWidth(6.0F);

    this.currentPath = new Path();
    this.canvas = new Canvas();

    this.paths.add(this.currentPath);
  }

  public static void doNothing()
  {
    return;
  }

  @Override
  public boolean onTouchEvent(final MotionEvent paramMotionEvent){
    float key = 0.0F;

    if (mode == ViewMode.DRAW){

      float f1 = paramMotionEvent.getX();
      float f2 = paramMotionEvent.getY();
      switch (paramMotionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
    	// Touching down restarts the current path, so every stroke begins with a new moveTo.
    	this.currentPath.reset();
        this.currentPath.moveTo(f1, f2);
        this.lastX = f1;
        this.lastY = f2;
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        float f3 = Math.abs(f1 - this.lastX);
        float f4 = Math.abs(f2 - this.lastY);
        // Moves under 4 px on both axes are skipped to keep the path from growing on jitter.
        if ((f3 >= 4.0F) || (f4 >= 4.0F)) {
          // Curves to the midpoint with the previous point as control, which smooths the stroke.
          // From (10,10) to (20,30) the curve ends at (15,20).
          float f5 = this.lastX + f1;
          f5 /= 2.0F;
          float f6 = this.lastY + f2;
          f6 /= 2.0F;
          float f7 = this.lastX;
          float f8 = this.lastY;
          this.currentPath.quadTo(f7, f8, f5, f6);
          this.lastX = f1;
          this.lastY = f2;
        }
        invalidate();

        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        // Closes the stroke at its last sampled point, then opens a new path so the next stroke
        // does not reset this one.
        this.currentPath.lineTo(this.lastX, this.lastY);
        this.currentPath = new Path();
        this.paths.add(this.currentPath);
        invalidate();
      }

    }else if (mode == ViewMode.EDIT){
      switch (paramMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_POINTER_DOWN:
        // Zoom needs exactly two fingers; distanceBetween reads pointers 0 and 1.
        if (paramMotionEvent.getPointerCount() == 2) {
          this.touchState = TouchState.ZOOM;
          this.startDistance = distanceBetween(paramMotionEvent);
        }
        break;
      case MotionEvent.ACTION_DOWN:
        this.touchState = TouchState.DRAG;
        this.downRawX = ((int)paramMotionEvent.getRawX());
        this.downRawY = ((int)paramMotionEvent.getRawY());
        this.touchOffsetX = ((int)paramMotionEvent.getX());
        // Raw screen Y minus the view top.
        this.touchOffsetY = (this.downRawY - getTop());
        this.lastTouch.set(paramMotionEvent.getX(), paramMotionEvent.getY());
        break;
      case MotionEvent.ACTION_MOVE:
        if (this.touchState == TouchState.DRAG){
          paramMotionEvent.getX();
          paramMotionEvent.getY();
          float f1 = paramMotionEvent.getX() - this.lastTouch.x;
          float f4 = paramMotionEvent.getY() - this.lastTouch.y;

          Rect localRect = getDisplayRect();

          int left = localRect.left + (int)f1;
          int top = localRect.top + (int)f4;
          int right = localRect.right + (int)f1;
          int bottom = localRect.bottom + (int)f4;

          // Only pan along an axis while the image still covers the view on that axis
          if (this.overflowX){
            if ((left >= 0) || (right <= this.viewWidth)) {
              f1 = 0.0F;
            }
          }else{
            getLeft();
            getRight();
            f1 = 0.0F;
          }
          if (this.overflowY){
            if ((top < 0) && (bottom > this.viewHeight)){
              key = f4;
            }
          }else{
            getTop();
            getBottom();
            key = 0.0F;
          }

          if (this.overflowX || this.overflowY) {
            this.imageMatrix.postTranslate(f1, key);
          }
          this.lastTouch.set(paramMotionEvent.getX(), paramMotionEvent.getY());
        }else if (this.touchState == TouchState.ZOOM){
          this.currentDistance = distanceBetween(paramMotionEvent);
          float f1 = Math.abs(this.currentDistance - this.startDistance);
          // Changes of 5 px or less are ignored. The baseline is reset after each applied step, so
          // the scale builds up step by step.
          if (f1 > 5.0F){
            this.scaleRatio = (this.currentDistance / this.startDistance);

            Rect localRect = getDisplayRect();
            this.centerPoint.x = ((localRect.right - localRect.left) / 2);
            this.centerPoint.y = ((localRect.bottom - localRect.top) / 2);

            this.imageMatrix.postScale(this.scaleRatio, this.scaleRatio, paramMotionEvent.getX(), paramMotionEvent.getY());
            this.pivotX = ((int)paramMotionEvent.getX());
            this.pivotY = ((int)paramMotionEvent.getY());

            // Grows the bounds by a quarter of the size change, so the fit check below allows some
            // slack.
            int i = (int)(getWidth() * Math.abs(1.0F - this.scaleRatio)) / 4;
            int k = (int)(getHeight() * Math.abs(1.0F - this.scaleRatio)) / 4;

            localRect = getDisplayRect();
            int left = localRect.left - i;
            int top = localRect.top - k;
            int right = i + localRect.right;
            int bottom = k + localRect.bottom;
            // Image no longer fills the view: fit it again when the gesture ends
            if (top > 0){
              this.needsFit = true;
            }
            else if (bottom < this.viewHeight){
              this.needsFit = true;
            }
            else if (left >= 0){
              this.needsFit = true;
            }
            else if (right <= this.viewWidth) {
              this.needsFit = true;
            }
            this.startDistance = this.currentDistance;
          }
        }
        break;
      // Lifting one of two fingers ends the zoom and may start the fit-back animation.
      case MotionEvent.ACTION_POINTER_UP:
        this.touchState = TouchState.NONE;
        if (this.needsFit){
          Rect localRect = getDisplayRect();

          // imageTarget is set right after this; the animation's first UI update may run before
          // that assignment.
          this.zoomTask = new ZoomAnimTask(this, this.viewWidth, localRect.right - localRect.left, localRect.bottom - localRect.top);
          this.zoomTask.setBounds(localRect.left, localRect.top, localRect.right, localRect.bottom);
          this.zoomTask.execute(new Void[0]);
          this.needsFit = false;
          this.imageTarget = this;
        }
        break;
      case MotionEvent.ACTION_UP:
        this.touchState = TouchState.NONE;
      }
      // Runs for every EDIT event, so the matrix set here replaces any matrix set another way.
      this.setImageMatrix(this.imageMatrix);
    }

    return true;
  }

  /**
   * Needs at least two pointers; with fewer, getX(1) throws.
   */
  private static float distanceBetween(MotionEvent paramMotionEvent){
    float f1 = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
    float f2 = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
    return FloatMath.sqrt(f1 * f1 + f2 * f2);
  }

  @Override
  public void setImageBitmap(Bitmap paramBitmap){
    if (paramBitmap != null){
      super.setImageBitmap(paramBitmap);
      this.bitmapWidth = paramBitmap.getWidth();
      this.bitmapHeight = paramBitmap.getHeight();
      this.bitmap = paramBitmap;
    }
  }

  private float               lastX;
  private float               lastY;

  ImageView imageTarget         = null;

  private PointF     lastTouch    = new PointF();

  Matrix             imageMatrix  = new Matrix();
  private Matrix      tempMatrix   = new Matrix();

  int                pivotX       = 0;
  int                pivotY       = 0;
  Handler            fitHandler   = new FitHandler(this);
  Matrix             matrixBuffer = new Matrix();
  private PointF      centerPoint  = new PointF();

  private Point       tmpPoint     = new Point();

  public static void doNothingAlt()
  {
    return;
  }
}
