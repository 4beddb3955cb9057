/*
 * Hosts a picture editor that loads an image from a URI into an ImageViewEx, lets the user move,
 * rotate and zoom it through the view's image matrix and draw paths over it, then renders the
 * visible part onto a fixed 1800x1200 white bitmap. loadImage feeds the view, onEditClick edits
 * its matrix, and the "next" branch of onClick crops, scales and composes the result before
 * starting SaveImageThread. State is shared through fields: editView, sourcePath, resultBitmap and
 * editMatrix. onCreate must load the image and create editMatrix before any edit button is
 * handled.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorravio.utility.BitmapUtils;
import com.dorravio.utility.MatrixHelper;
import com.dorravio.utility.MemoryUtils;
import com.telvaza.tech.hm.pigeon.ColorPickerDialog;
import com.telvaza.tech.hm.pigeon.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageEditorActivity extends Activity implements OnLongClickListener, OnTouchListener {
	/**
	 * Rebuilds the view's transform from its decomposed scale, rotation and translation and maps
	 * the drawable's intrinsic center through it. For example, a 200x100 drawable at scale 2, no
	 * rotation and translation (10,20) has center (100,50), which maps to (200,100) and then
	 * (210,120).
	 */
	private static PointF mapDrawableCenter(ImageView v) {
		if (v.getDrawable() == null) {
			// no picture was loaded: the view's origin
			return new PointF();
		}
		MatrixHelper mh = new MatrixHelper(v.getImageMatrix());
		mh.decompose();
		double r = mh.getRotationDegrees();
		float s = mh.getScale();
		float tx = mh.getTranslateX();
		float ty = mh.getTranslateY();

		RectF rect1 = new RectF();
		rect1.bottom = v.getDrawable().getIntrinsicHeight();
		rect1.right = v.getDrawable().getIntrinsicWidth();
		PointF center = new PointF(rect1.centerX(), rect1.centerY());

		float[] dst = new float[2];
		dst[0] = center.x;
		dst[1] = center.y;
		Matrix transMatrix = new Matrix();
		transMatrix.postScale(s, s);
		transMatrix.postRotate((float) r, 0f, 0f);
		transMatrix.postTranslate(tx, ty);
		transMatrix.mapPoints(dst);

		return new PointF(dst[0], dst[1]);
	}

	/**
	 * Output size of the composed image, a 3:2 ratio; 1800*1200 = 2160000 is also the pixel cap in
	 * loadImage.
	 */
	final private int targetWidth = 1800, targetHeight = 1200;

	final private int toolNone = 0, toolPen = 1, toolEraser = 2;

	Bitmap resultBitmap = null;
	private Matrix editMatrix;
	ImageViewEx editView = null;
	Handler handler = new Handler();
	/**
	 * Set by onLongClick and cleared by onTouch when the press is released or cancelled.
	 */
	boolean longPressActive = false;
	private String sourcePath;

	ProgressDialog loadingDialog;
	boolean pendingCancel = false;
	ProgressDialog processingDialog = null;

	Runnable busyToast = new BusyToastRunnable(this);
	Handler editorHandler = new PickupCodeHandler(this);
	String[] permissions = new String[] { "offline_access", "publish_stream", "user_photos",
			"publish_checkins", "photo_upload" };

	final void recycleAndFinish() {
		BitmapUtils.clearImageView((ImageView) findViewById(R.id.iv_matrix));
		finish();
	}

	/**
	 * Any failure, including a null decode result whose getHeight throws, is caught and only
	 * printed, leaving the view as it was.
	 */
	private void loadImage(String path) {
		Uri uri = Uri.parse(path);
		ContentResolver cr = this.getContentResolver();
		editView = (ImageViewEx) findViewById(R.id.iv_matrix);

		try {

			InputStream in;
			Double usage;
			updateLayoutSize();

			BitmapFactory.Options options = new BitmapFactory.Options();
			usage = MemoryUtils.getHeapUsageMb();

			// heap總數9MB以上時才使用 32-bit bitmap
			options.inPreferredConfig = usage > 9 ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565;

			in = cr.openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Images above 2160000 pixels are scaled by sqrt(2160000 / pixels) per side; for
			// example, 3000x2000 = 6000000 gives sqrt(0.36) = 0.6, which is 1800x1200.
			if (b.getHeight() * b.getWidth() > 2160000) {
				float sampleRate = (float) Math
						.sqrt(2160000f
								/ ((float) (b.getHeight()) * (float) (b
										.getWidth())));
				Bitmap b2 = BitmapUtils.scaleBitmap(b, sampleRate, sampleRate);
				// The oversized original is recycled once the scaled copy exists, so only one
				// large bitmap stays referenced.
				BitmapUtils.recycleBitmap(b);
				b = b2;
			}

			BitmapUtils.clearImageView(editView);
			editView.setImageBitmap(b);
			editView.setActivity(this);
			editView.setMode(ViewMode.DRAW);
			editView.setPaintColor(0xff3f48cc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a folder named after the package in external storage if it is missing; the result of
	 * mkdir is not checked.
	 */
	static File getTempImageFile(Context context) {
		File f = new File(Environment.getExternalStorageDirectory(),
				context.getPackageName());

		if (!f.exists()) {
			f.mkdir();
		}
		return new File(f, "temp.png");
	}

	/**
	 * Sizes the image container to the 3:2 target ratio from the screen width. For example, a
	 * 1280-pixel landscape width gives 1190 wide and 1190/1800*1200 = 793 high; a 720-pixel
	 * portrait width gives 700 by 466.
	 */
	private void updateLayoutSize() {
		// Any other orientation leaves the layout unchanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutIV);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int newWidth = metrics.widthPixels - 90;
			int newHeight = (int) (newWidth / (float) targetWidth * (float) targetHeight);
			ll.getLayoutParams().height = newHeight;
			ll.getLayoutParams().width = newWidth;

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutIV);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int newWidth = metrics.widthPixels - 20;
			int newHeight = (int) (newWidth / (float) targetWidth * (float) targetHeight);
			ll.getLayoutParams().height = newHeight;
			ll.getLayoutParams().width = newWidth;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The gallery result's URI becomes sourcePath, so a later reload with request code 2
		// reuses it.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // SELECT FILE
			Uri selectedImage = data.getData();
			sourcePath = selectedImage.toString();
			loadImage(selectedImage.toString());

		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) { // CAMERA
			File pictureFile = getTempImageFile(this);
			try {
				// The decoded bitmap is discarded; this call makes a missing temp file throw
				// FileNotFoundException, which silently skips loading.
				MediaStore.Images.Media.getBitmap(getContentResolver(),
						Uri.fromFile(pictureFile));

				sourcePath = Uri.fromFile(pictureFile).toString();
				loadImage(sourcePath);

			} catch (FileNotFoundException e) {

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2) {

			float viewWidth = editView.getWidth();
			float viewHeight = editView.getHeight();

			loadImage(sourcePath);

			ArrayList<Path> paths = editView.getPaths();
			Matrix scale = new Matrix();
			scale.postScale(1 / (targetWidth / viewWidth), 1 / (targetHeight / viewHeight), 0, 0);
			for (Iterator<Path> i = paths.iterator(); i.hasNext();) {
				Path p = i.next();
				p.transform(scale);
			}

		} else if (resultCode == Activity.RESULT_OK) {

			File pictureFile = getTempImageFile(this);
			try {
				MediaStore.Images.Media.getBitmap(getContentResolver(),
						Uri.fromFile(pictureFile));

				loadImage(Uri.fromFile(pictureFile).toString());
			} catch (FileNotFoundException e) {

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first; recycleAndFinish then clears the image
		// view and calls finish again.
		super.onBackPressed();
		recycleAndFinish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_change_image:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "拍照", "圖庫" }, new ImageSourceListener(this));
			builder.create().show();
			break;
		case R.id.button_image_editor_next:
			try {
				Runtime.getRuntime().freeMemory();

				// Redraws the source drawable at its intrinsic size, keeping alpha only when the
				// drawable is not opaque.
				Drawable image = editView.getSourceDrawable();
				Paint p = new Paint(editView.getPaint());
				int w = image.getIntrinsicWidth();
				int h = image.getIntrinsicHeight();
				Bitmap.Config config = image.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				Bitmap b = Bitmap.createBitmap(w, h, config);

				Canvas canvas = new Canvas(b);
				image.setBounds(0, 0, w, h);
				image.draw(canvas);

				float width = editView.getWidth();
				float height = editView.getHeight();
				// The factor from view pixels to target pixels; for example, a 900-wide view gives
				// 1800/900 = 2.
				float scaleX = targetWidth / width;
				float scaleY = targetHeight / height;

				MatrixHelper mh = new MatrixHelper(editView.getImageMatrix());
				mh.decompose();
				double r = mh.getRotationDegrees();
				float s = mh.getScale();
				float tx = mh.getAdjustedX(b.getWidth(), b.getHeight());
				float ty = mh.getAdjustedY(b.getWidth(), b.getHeight());
				w = b.getWidth();
				h = b.getHeight();

				// Rotate
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.postRotate((float) r, 0, 0);
				// Rotating about the origin with createBitmap produces a bitmap sized to the
				// rotated content, which is then placed on screen at (tx,ty) with size times s.
				Bitmap toCrop = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						rotateMatrix, true);
				BitmapUtils.recycleBitmap(b);

				float toCropWidth = toCrop.getWidth() * s;
				float toCropHeight = toCrop.getHeight() * s;

				RectF canvasRect = new RectF(0, 0, width, height);
				RectF toCropRect = new RectF(tx, ty, tx + toCropWidth, ty + toCropHeight);
				RectF cropRec = null;
				if (!RectF.intersects(canvasRect, toCropRect)) {
					// 图片与画布没有交集
				} else {
					// Intersects the on-screen image rectangle with the view. For example, a
					// 900x600 view and image rect (-100,50)-(700,650) give crop (0,50)-(700,600).
					float newX = Math.max(canvasRect.left, toCropRect.left);
					float newY = Math.max(canvasRect.top, toCropRect.top);
					float dx1 = Math.min(canvasRect.left + canvasRect.width(), toCropRect.left
							+ toCropRect.width());
					float dy1 = Math.min(canvasRect.top + canvasRect.height(), toCropRect.top
							+ toCropRect.height());
					cropRec = new RectF(newX, newY, dx1, dy1);
				}

				if (cropRec != null) {
					RectF cropRectInRotatedImg = new RectF();
					// Converts the crop to rotated-bitmap pixels by removing the offset and then
					// dividing by s. Continuing the example with tx=-100, ty=50 and s=0.5:
					// (100,0)-(800,550) becomes (200,0)-(1600,1100).
					cropRectInRotatedImg.left = cropRec.left - tx;
					cropRectInRotatedImg.top = cropRec.top - ty;
					cropRectInRotatedImg.right = cropRectInRotatedImg.left + cropRec.width();
					cropRectInRotatedImg.bottom = cropRectInRotatedImg.top + cropRec.height();

					RectF cropRectInOriginImg = new RectF();
					cropRectInOriginImg.left = cropRectInRotatedImg.left / s;
					cropRectInOriginImg.top = cropRectInRotatedImg.top / s;
					cropRectInOriginImg.right = cropRectInRotatedImg.right / s;
					cropRectInOriginImg.bottom = cropRectInRotatedImg.bottom / s;

					Bitmap cropped = Bitmap.createBitmap((int) cropRectInOriginImg.width(),
							(int) cropRectInOriginImg.height(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(cropped);
					// The crop is filled with white first, so any uncovered area stays white.
					c.drawColor(Color.WHITE);
					int tox = (int) cropRectInOriginImg.left;
					int toy = (int) cropRectInOriginImg.top;
					int bx = tox + cropped.getWidth();
					int by = toy + cropped.getHeight();
					Rect fromRect = new Rect(tox, toy, bx, by);
					Rect toRect = new Rect(0, 0, cropped.getWidth(), cropped.getHeight());
					c.drawBitmap(toCrop, fromRect, toRect, null);

					BitmapUtils.recycleBitmap(toCrop);

					// The combined factor takes cropped source pixels straight to target pixels;
					// s=0.5 and scaleX=2 give 1.
					s *= scaleX;
					Bitmap scaled = BitmapUtils.scaleBitmap(cropped, s, s);
					BitmapUtils.recycleBitmap(cropped);

					BitmapUtils.clearImageView((ImageView) findViewById(R.id.iv_matrix));
					Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight,
							Bitmap.Config.ARGB_8888);

					canvas = new Canvas(result);
					canvas.drawColor(Color.WHITE);
					// The crop's view position is scaled to target coordinates; in the example,
					// (0,50) becomes (0,100).
					int x = (int) (cropRec.left * scaleX);
					int y = (int) (cropRec.top * scaleX);

					BitmapUtils.drawOverlay(result, scaled, x, y);
					BitmapUtils.recycleBitmap(scaled);

					try {
						// Once the result is composed, the view's picture is swapped for the blue
						// drawable.
						Bitmap b2 = BitmapUtils.loadBitmap(this, R.drawable.blue);
						editView = (ImageViewEx) findViewById(R.id.iv_matrix);
						BitmapUtils.clearImageView(editView);
						editView.setImageBitmap(b2);
						editView.setActivity(this);
					} catch (Exception e2) {
						e2.printStackTrace();
					}

					resultBitmap = result;

					// The paths are transformed in place into target coordinates and drawn with
					// the copied paint, whose stroke width is scaled to match; request code 2
					// later scales them back.
					ArrayList<Path> paths = editView.getPaths();
					p.setStrokeWidth(p.getStrokeWidth() * scaleX);
					Matrix scale = new Matrix();
					scale.postScale(scaleX, scaleY, 0, 0);
					for (Iterator<Path> i = paths.iterator(); i.hasNext();) {
						Path path = i.next();
						path.transform(scale);
						canvas.drawPath(path, p);
					}
				} else {
					// No overlap with the view yields a blank white target image.
					BitmapUtils.recycleBitmap(toCrop);
					resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
							Bitmap.Config.RGB_565);
					canvas = new Canvas(resultBitmap);
					canvas.drawColor(Color.WHITE);
				}

				// The dialog is kept in a field while SaveImageThread runs.
				processingDialog = ProgressDialog.show(ImageEditorActivity.this, "   信  鴿   ",
						"  處理中...   ");
				Thread thread = new SaveImageThread(this);
				thread.start();

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
		case R.id.buttonColorPicker:// 焦點停留在ColorPicker顏色選定的按鈕時，迸出顏色選擇器。
			// The picker starts from the view's current paint color.
			int initialColor = editView.getPaintColor();
			ColorPickerDialog colorDialog = new ColorPickerDialog(this, initialColor,
					new PaintColorListener(this));

			colorDialog.show();
			break;
		case R.id.buttonClear:
			editView.clearDrawing();
			break;

		case R.id.btn_return:
			// Handle the back button
			recycleAndFinish();
			break;

		case R.id.btnHistory: // 歷史記錄
			Toast prereleaseToast = Toast.makeText(this, "體驗版!", Toast.LENGTH_LONG);
			prereleaseToast.setGravity(Gravity.CENTER, 0, 0);
			prereleaseToast.show();

			break;

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-sizes the image container to the new orientation's width.
		updateLayoutSize();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Disk and network access on the main thread are only logged, but a leaked SQLite object
		// kills the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork() // or .detectAll() for all detectable problems
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_image_editor);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sourcePath = extras.getString("src.img.path");
			// loadImage runs here before editMatrix is created; the direction buttons and
			// onEditClick depend on both.
			loadImage(sourcePath);

		} else {

			sourcePath = "content://media/external/images/media/234";
			loadImage(sourcePath);

		}
		editMatrix = new Matrix();
		// The four direction buttons take long presses for repeated moves, and onTouch ends them
		// on release.
		Button leftButton = (Button) findViewById(R.id.botton_left);
		leftButton.setOnLongClickListener(this);
		leftButton.setOnTouchListener(this);
		Button upButton = (Button) findViewById(R.id.botton_up);
		upButton.setOnLongClickListener(this);
		upButton.setOnTouchListener(this);
		Button downButton = (Button) findViewById(R.id.botton_down);
		downButton.setOnLongClickListener(this);
		downButton.setOnTouchListener(this);
		Button rightButton = (Button) findViewById(R.id.botton_right);
		rightButton.setOnLongClickListener(this);
		rightButton.setOnTouchListener(this);

		ImageViewEx view = (ImageViewEx) findViewById(R.id.iv_matrix);
		// Touches on the image view go to TouchInterceptListener, not to this activity's onTouch.
		view.setOnTouchListener(new TouchInterceptListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Copies the view's current matrix, applies one change, and writes it back, so every step
	 * builds on the last.
	 */
	public void onEditClick(View v) {
		int dx = 0, dy = 0;

		int viewId = v.getId();
		int step = 10;

		// The drawing rect's left and top are the view's scroll offsets; a move therefore shifts
		// by the scroll offset plus or minus 10 pixels.
		Rect r = new Rect();
		editView.getDrawingRect(r);

		dx = r.left;
		dy = r.top;
		editMatrix.set(editView.getImageMatrix());

		// scale of image can not be kept, therefore it is necessary to find
		// out the scale.
		if (viewId == R.id.botton_left_rotate) {
			// Rotation and zoom pivot on the on-screen center of the picture, so it turns and
			// scales in place.
			PointF center = mapDrawableCenter(editView);
			editMatrix.postRotate(-90, center.x, center.y);
		} else if (viewId == R.id.botton_right_rotate) {
			PointF center = mapDrawableCenter(editView);
			editMatrix.postRotate(90, center.x, center.y);
		} else if (viewId == R.id.botton_zoom_out) {
			PointF center = mapDrawableCenter(editView);
			// Zoom out and zoom in are not exact inverses: 0.8 * 1.2 = 0.96.
			editMatrix.postScale(0.80f, 0.80f, center.x, center.y);
		} else if (viewId == R.id.botton_zoom_in) {
			PointF center = mapDrawableCenter(editView);
			editMatrix.postScale(1.2f, 1.2f, center.x, center.y);
		} else if (viewId == R.id.botton_up) {
			dx = r.left;
			dy = r.top - step;
			editMatrix.postTranslate(dx, dy);
		} else if (viewId == R.id.botton_down) {
			dx = r.left;
			dy = r.top + step;
			editMatrix.postTranslate(dx, dy);
		} else if (viewId == R.id.botton_left) {
			dx = r.left - step;
			dy = r.top;
			editMatrix.postTranslate(dx, dy);
		} else if (viewId == R.id.botton_right) {
			dx = r.left + step;
			dy = r.top;
			editMatrix.postTranslate(dx, dy);
		} else if (viewId == R.id.button_draw) { // change mode
			// Draw mode leaves the matrix unchanged; it is written back as it is.
			editView.setMode(ViewMode.DRAW);
		}
		editView.setImageMatrix(editMatrix);
	}

	@Override
	public boolean onLongClick(View v) {

		longPressActive = true;
		// Passes the button's id to RepeatClickRunnable on the main-thread handler.
		handler.post(new RepeatClickRunnable(this, v.getId()));
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (longPressActive) {
				longPressActive = false;
			}
		}

		// Returning false leaves the event to the button, so its click and long-click handling
		// still run.
		return false;
	}

}
