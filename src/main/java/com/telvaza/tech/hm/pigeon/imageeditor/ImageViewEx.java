/*
 * Shows an image that one finger pans and two fingers pinch-zoom in EDIT mode, and that records
 * finger strokes in DRAW mode, painting them over the image. The first layout pass stores the view
 * size and whether the displayed image overflows it on each axis, and those flags decide which
 * drags move imageMatrix. When a pinch leaves an image edge inside the view, lifting a finger
 * starts a ZoomAnimTask, which ends by messaging fitHandler.
 */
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

public class ImageViewEx
    extends ImageView {

  private int                 touchOffsetY;
  private int                 touchOffsetX;
  private float               scaleRatio;
  private int                 downRawY;
  private int                 downRawX;
  /**
   * Finger distance at the last applied zoom step, so each scale is relative to the previous step
   * rather than to the gesture start.
   */
  private float               startDistance;
  private float               currentDistance;
  /**
   * Measured view size from the first layout pass, 0 until then; FitHandler and ZoomAnimTask read
   * it as the size to fill.
   */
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
   * Strokes drawn over the image; after the two-argument constructor the last entry is always
   * currentPath, which receives the stroke in progress.
   */
  private ArrayList<Path>     paths          = new ArrayList<Path>();
  private ArrayList           redoPaths      = new ArrayList();
  private Path                currentPath;
  private ViewMode            mode           = ViewMode.EDIT;

  /**
   * ZoomAnimTask posts its steps through this activity's runOnUiThread, so it must be set before a
   * pinch can trigger a fit.
   */
  Activity activity;

  private Canvas canvas;

  private Paint paint;

  Rect drawableBounds;

  // Layout bounds captured on the first layout pass
  int layoutTop = -1;
  int layoutRight = -1;
  int layoutBottom = -1;
  int layoutLeft = -1;

  /**
   * DRAG after one finger goes down, ZOOM once exactly two are down, NONE after any finger lifts.
   */
  private TouchState touchState = TouchState.NONE;

  /**
   * One Paint draws every stroke in onDraw, so a new color also recolors strokes already drawn.
   */
  public final void setPaintColor(int color)
  {
    this.paint.setColor(color);
  }

  public final void setActivity(Activity activity)
  {
    this.activity = activity;
  }

  public final void setMode(ViewMode mode)
  {
    this.mode = mode;
  }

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
    Rect rect = new Rect();

    // A view that holds no drawable occupies an empty rect.
    if (getDrawable() == null) {
      return rect;
    }

    float[] values = new float[9];

    this.matrixBuffer.set(getImageMatrix());

    this.matrixBuffer.getValues(values);

    // Values 2 and 5 are the translation and values 0 and 4 the scale; skew is ignored. For
    // example, translation (-50,10) and scale 2 on 300x200 bounds give (-50,10)-(550,410).
    rect.left = ((int)values[2]);
    rect.top = ((int)values[5]);

    this.drawableBounds = getDrawable().getBounds();

    float width = this.drawableBounds.width();
    rect.right = ((int)(rect.left + width * values[0]));

    float height = this.drawableBounds.height();
    rect.bottom = ((int)(rect.top + height * values[4]));

    return rect;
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
   * Strokes are drawn after the image and in view coordinates, so they do not follow imageMatrix
   * when the image is panned or zoomed.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    for (Iterator iterator = this.paths.iterator(); iterator.hasNext(); ) {
      Path path = (Path)iterator.next();
      canvas.drawPath(path, this.paint);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom){
    super.onLayout(changed, left, top, right, bottom);

    // Runs only once, while layoutTop is still -1; later layouts keep the sizes and overflow flags
    // captured here.
    if (layoutTop == -1) {
      layoutTop = top;
      layoutLeft = left;
      layoutBottom = bottom;
      layoutRight = right;

      Rect rect = getDisplayRect();
      int displayWidth = rect.width();
      int displayHeight = rect.height();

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


      // Overflow is judged from the image as the current matrix shows it: a 1200x800 image in a
      // 1080x1920 view sets only overflowX, so drags then move it only horizontally.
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
   * Creates no Paint or current path; drawing needs the two-argument constructor, which layout
   * inflation uses.
   */
  public ImageViewEx(Context context){
    super(context);
  }

  public ImageViewEx(Context context, AttributeSet attrs)
  {
    super(context, attrs);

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

  /**
   * Every event is consumed, so this view keeps receiving the rest of each gesture.
   */
  @Override
  public boolean onTouchEvent(final MotionEvent event){
    float dy = 0.0F;

    if (mode == ViewMode.DRAW){

      float x = event.getX();
      float y = event.getY();
      // The action is not masked here, so the down and up events of extra fingers match no case.
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
    	this.currentPath.reset();
        this.currentPath.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        float movedX = Math.abs(x - this.lastX);
        float movedY = Math.abs(y - this.lastY);
        // Moves under 4 pixels on both axes are skipped; otherwise a curve runs to the midpoint
        // with the last point as control, so (10,10) then (20,10) ends at (15,10).
        if ((movedX >= 4.0F) || (movedY >= 4.0F)) {
          float midX = this.lastX + x;
          midX /= 2.0F;
          float midY = this.lastY + y;
          midY /= 2.0F;
          this.currentPath.quadTo(this.lastX, this.lastY, midX, midY);
          this.lastX = x;
          this.lastY = y;
        }
        invalidate();

        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        // Ends the stroke at the last sampled point; a fresh path then becomes current, so the
        // finished stroke stays unchanged in the list.
        this.currentPath.lineTo(this.lastX, this.lastY);
        this.currentPath = new Path();
        this.paths.add(this.currentPath);
        invalidate();
      }

    }else if (mode == ViewMode.EDIT){
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_POINTER_DOWN:
        // Zoom starts only when a finger brings the count to exactly two; a third finger leaves
        // the state and distance as they were.
        if (event.getPointerCount() == 2) {
          this.touchState = TouchState.ZOOM;
          this.startDistance = distanceBetween(event);
        }
        break;
      case MotionEvent.ACTION_DOWN:
        this.touchState = TouchState.DRAG;
        this.downRawX = ((int)event.getRawX());
        this.downRawY = ((int)event.getRawY());
        this.touchOffsetX = ((int)event.getX());
        this.touchOffsetY = (this.downRawY - getTop());
        this.lastTouch.set(event.getX(), event.getY());
        break;
      case MotionEvent.ACTION_MOVE:
        if (this.touchState == TouchState.DRAG){
          event.getX();
          event.getY();
          float dx = event.getX() - this.lastTouch.x;
          float movedY = event.getY() - this.lastTouch.y;

          Rect rect = getDisplayRect();

          int left = rect.left + (int)dx;
          int top = rect.top + (int)movedY;
          int right = rect.right + (int)dx;
          int bottom = rect.bottom + (int)movedY;

          // Only pan along an axis while the image still covers the view on that axis
          if (this.overflowX){
            // A horizontal move is dropped whenever the moved left edge would be at or right of 0,
            // or the moved right edge at or left of viewWidth.
            if ((left >= 0) || (right <= this.viewWidth)) {
              dx = 0.0F;
            }
          }else{
            getLeft();
            getRight();
            dx = 0.0F;
          }
          if (this.overflowY){
            // A vertical move is kept only while the moved image still extends above the top and
            // below the bottom of the view.
            if ((top < 0) && (bottom > this.viewHeight)){
              dy = movedY;
            }
          }else{
            getTop();
            getBottom();
            dy = 0.0F;
          }

          if (this.overflowX || this.overflowY) {
            this.imageMatrix.postTranslate(dx, dy);
          }
          this.lastTouch.set(event.getX(), event.getY());
        }else if (this.touchState == TouchState.ZOOM){
          this.currentDistance = distanceBetween(event);
          float distanceChange = Math.abs(this.currentDistance - this.startDistance);
          // Changes of 5 pixels or less are ignored; a distance growing from 100 to 120 scales by
          // 1.2 about the first finger.
          if (distanceChange > 5.0F){
            this.scaleRatio = (this.currentDistance / this.startDistance);

            Rect rect = getDisplayRect();
            this.centerPoint.x = ((rect.right - rect.left) / 2);
            this.centerPoint.y = ((rect.bottom - rect.top) / 2);

            this.imageMatrix.postScale(this.scaleRatio, this.scaleRatio, event.getX(), event.getY());
            this.pivotX = ((int)event.getX());
            this.pivotY = ((int)event.getY());

            // Slack is a quarter of the view size times the step's change, so width 1080 and ratio
            // 1.2 give 54, and the rect is widened by it before the edge test.
            int slackX = (int)(getWidth() * Math.abs(1.0F - this.scaleRatio)) / 4;
            int slackY = (int)(getHeight() * Math.abs(1.0F - this.scaleRatio)) / 4;

            rect = getDisplayRect();
            int left = rect.left - slackX;
            int top = rect.top - slackY;
            int right = slackX + rect.right;
            int bottom = slackY + rect.bottom;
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
      case MotionEvent.ACTION_POINTER_UP:
        this.touchState = TouchState.NONE;
        if (this.needsFit){
          Rect rect = getDisplayRect();

          this.zoomTask = new ZoomAnimTask(this, this.viewWidth, rect.right - rect.left, rect.bottom - rect.top);
          this.zoomTask.setBounds(rect.left, rect.top, rect.right, rect.bottom);
          this.zoomTask.execute(new Void[0]);
          this.needsFit = false;
          // Set after execute but still before any ScaleRunnable runs, because those steps are
          // posted to this UI thread and run only after this handler returns.
          this.imageTarget = this;
        }
        break;
      case MotionEvent.ACTION_UP:
        this.touchState = TouchState.NONE;
      }
      this.setImageMatrix(this.imageMatrix);
    }

    return true;
  }

  /**
   * Distance between pointers 0 and 1, so it needs at least two pointers; (0,0) and (30,40) give
   * 50.
   */
  private static float distanceBetween(MotionEvent event){
    float dx = event.getX(0) - event.getX(1);
    float dy = event.getY(0) - event.getY(1);
    return FloatMath.sqrt(dx * dx + dy * dy);
  }

  /**
   * A null bitmap is ignored and the current image stays; otherwise the bitmap and its size are
   * kept.
   */
  @Override
  public void setImageBitmap(Bitmap bitmap){
    if (bitmap != null){
      super.setImageBitmap(bitmap);
      this.bitmapWidth = bitmap.getWidth();
      this.bitmapHeight = bitmap.getHeight();
      this.bitmap = bitmap;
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
  /**
   * Created with the view, so its messages run on the thread that built the view.
   */
  Handler            fitHandler   = new FitHandler(this);
  Matrix             matrixBuffer = new Matrix();
  private PointF      centerPoint  = new PointF();

  private Point       tmpPoint     = new Point();

  public static void doNothingAlt()
  {
    return;
  }
}
