package com.telvaza.tech.hm.pigeon.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorravio.utility.MatrixHelper;
import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.messageditor.MessageEditorActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Canvas drawing and PNG or JPEG coding produce real pixels, which the
 * tests read back with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorActivityTest {
	/**
	 * RED, GREEN and white each differ by more than 40 in some channel, so near() tells any two of
	 * them apart.
	 */
	private static final int RED = Color.rgb(220, 20, 20);
	private static final int GREEN = Color.rgb(20, 200, 20);

	/** A PNG whose left half is red and right half green. */
	private static Uri picture(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(RED);
		Paint green = new Paint();
		green.setColor(GREEN);
		// Integer halves: a 600-wide picture is red in x 0 to 299 and green from 300 on.
		new Canvas(bitmap).drawRect(width / 2, 0, width, height, green);
		File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so pixels read back keep their exact colours; the quality argument
			// is ignored for PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private static ImageEditorActivity open(Uri picture) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class);
		// The editor takes its picture as a URI string from this extra.
		intent.putExtra("src.img.path", picture.toString());
		// visible() attaches the window so views are laid out; without it view sizes are 0, which
		// the ratio check and toBack rely on.
		return Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().visible().get();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static float[] values(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	/** Clicks Next and waits for the save thread to open the message editor. */
	private static ShadowActivity.IntentForResult next(ImageEditorActivity activity) throws InterruptedException {
		activity.findViewById(R.id.button_image_editor_next).performClick();
		// Polls at most 200 times 25 ms, about 5 s, for the save thread to start the editor; peek
		// leaves the intent queued.
		for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(25);
		}
		// Runs main-thread work the save thread posted; the get below then takes the intent off
		// the queue, so a later call sees only later starts.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Each channel must lie within 39 and alpha is ignored; the margin absorbs JPEG and scaling
	 * blur.
	 */
	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	@Test
	public void editedPictureAndStrokesBecomeTheBackImage() throws Exception {
		ImageEditorActivity activity = open(picture(600, 400));
		ImageViewEx view = activity.findViewById(R.id.iv_matrix);
		assertEquals(600, view.getDrawable().getIntrinsicWidth());
		// portrait: the picture area is 3:2
		assertEquals(3f / 2f, view.getWidth() / (float) view.getHeight(), 0.02f);
		// Factor from view to back-image coordinates: a 600-wide view gives 3, so view x 40 is
		// back pixel 120.
		float toBack = 1800f / view.getWidth();

		// the picture moves 30 px right: the view shows white left of it, then red
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.botton_right).performClick();
		}
		// Each move button shifts by 10 px, so three clicks give 30.
		assertEquals(30f, values(view)[Matrix.MTRANS_X], 0.01f);

		// A horizontal stroke along y 100 from x 60 to 180.
		touch(view, MotionEvent.ACTION_DOWN, 60, 100);
		touch(view, MotionEvent.ACTION_MOVE, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 140, 100);
		touch(view, MotionEvent.ACTION_MOVE, 180, 100);
		touch(view, MotionEvent.ACTION_UP, 180, 100);

		ShadowActivity.IntentForResult editor = next(activity);
		assertEquals(MessageEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(2, editor.requestCode);
		Bitmap back = BitmapFactory.decodeFile(editor.intent.getStringExtra("postcard.back.image.path"));
		assertEquals(1800, back.getWidth());
		assertEquals(1200, back.getHeight());
		// View x 10 lies left of the picture shifted 30 px, so the back is white there; x 40 is
		// already picture.
		assertTrue(near(Color.WHITE, back.getPixel((int) (10 * toBack), (int) (180 * toBack))));
		assertTrue(near(RED, back.getPixel((int) (40 * toBack), (int) (180 * toBack))));
		// On the stroke the pen colour covers the picture; 30 px below it the picture shows
		// through.
		assertTrue(near(0xff3f48cc, back.getPixel((int) (120 * toBack), (int) (100 * toBack))));
		assertTrue(near(RED, back.getPixel((int) (120 * toBack), (int) (130 * toBack))));

		// back from the message editor: the picture again, the strokes in view coordinates
		shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, null);
		view = activity.findViewById(R.id.iv_matrix);
		assertEquals(600, view.getDrawable().getIntrinsicWidth());
		RectF bounds = new RectF();
		view.getPaths().get(0).computeBounds(bounds, true);
		// The stroke still starts at its DOWN point (60, 100), so the 30 px picture shift was not
		// applied to it.
		assertEquals(60f, bounds.left, 1f);
		assertEquals(100f, bounds.top, 1f);

		// Clear removes the strokes
		activity.findViewById(R.id.buttonClear).performClick();
		for (Path path : view.getPaths()) {
			assertTrue(path.isEmpty());
		}

		// the change-image button loads the gallery's picture
		activity.findViewById(R.id.button_change_image).performClick();
		// Item 1 of the change-image dialog opens the gallery; item 0, further down, the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri chosen = Uri.parse("content://media/external/images/media/42");
		// The resolver answers the chosen URI with a 200-wide PNG, so width 200 proves that
		// picture was loaded.
		shadowOf(activity.getContentResolver()).registerInputStream(chosen, new java.io.FileInputStream(picture(200, 100).getPath()));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		assertEquals(200, ((ImageView) activity.findViewById(R.id.iv_matrix)).getDrawable().getIntrinsicWidth());

		// a photo that is not taken leaves the picture as it was
		com.telvaza.tech.hm.pigeon.MediaStoreProvider.install();
		activity.findViewById(R.id.button_change_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The camera's temp file now holds a 120-wide picture; width staying 200 after the cancel
		// proves it was not read.
		java.nio.file.Files.copy(new File(picture(120, 80).getPath()).toPath(), ImageEditorActivity.getTempImageFile(activity).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(200, ((ImageView) activity.findViewById(R.id.iv_matrix)).getDrawable().getIntrinsicWidth());

		activity.findViewById(R.id.btnHistory).performClick();
		assertEquals("體驗版!", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void colourPickerHandsTheChosenColourToThePen() {
		ImageEditorActivity activity = open(pictureQuietly());
		ImageViewEx view = activity.findViewById(R.id.iv_matrix);
		int pen = view.getPaintColor();

		activity.findViewById(R.id.buttonColorPicker).performClick();
		// Runs pending main-thread work so the dialog is shown and laid out before its views are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
		View satBri = dialog.findViewById(R.id.ambilwarna_viewSatBri);
		View target = dialog.findViewById(R.id.ambilwarna_target);
		assertEquals(pen, ((android.graphics.drawable.ColorDrawable) dialog.findViewById(R.id.ambilwarna_warnaLama).getBackground()).getColor());
		int targetLeft = ((RelativeLayout.LayoutParams) target.getLayoutParams()).leftMargin;

		// The hue bar runs from 360 at the top to 0 at the bottom, so a quarter of the height down
		// gives 270.
		touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getMeasuredHeight() / 4f);
		// Half the width gives saturation 0.5; a quarter down gives brightness 1 - 0.25 = 0.75.
		touch(satBri, MotionEvent.ACTION_DOWN, satBri.getMeasuredWidth() / 2f, satBri.getMeasuredHeight() / 4f);
		int chosen = Color.HSVToColor(new float[] { 270f, 0.5f, 0.75f });
		assertEquals(chosen, ((android.graphics.drawable.ColorDrawable) dialog.findViewById(R.id.ambilwarna_warnaBaru).getBackground()).getColor());
		assertTrue(((RelativeLayout.LayoutParams) target.getLayoutParams()).leftMargin != targetLeft);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(chosen, view.getPaintColor());

		activity.findViewById(R.id.buttonColorPicker).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A hue touched and then cancelled must leave the pen's colour as chosen before.
		touch(dialog.findViewById(R.id.ambilwarna_viewHue), MotionEvent.ACTION_DOWN, 5, 10);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(chosen, view.getPaintColor());
	}

	private static Uri pictureQuietly() {
		try {
			return picture(300, 200);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void largePictureIsShrunkToAboutTheAreaLimit() throws Exception {
		ImageEditorActivity activity = open(picture(3000, 2000));
		ImageView view = activity.findViewById(R.id.iv_matrix);
		// 3000 x 2000 is scaled by 0.6 on each side to 1800 x 1200, keeping 3:2.
		assertEquals(1800, view.getDrawable().getIntrinsicWidth());
		assertEquals(1200, view.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void pictureMovedOutOfTheViewGivesAWhiteBackImage() throws Exception {
		ImageEditorActivity activity = open(picture(300, 200));
		ImageView view = activity.findViewById(R.id.iv_matrix);
		Matrix away = new Matrix();
		// Places the picture wholly right of the view, so none of it reaches the back image.
		away.setTranslate(view.getWidth() + 50, 0);
		view.setImageMatrix(away);

		Bitmap back = BitmapFactory.decodeFile(next(activity).intent.getStringExtra("postcard.back.image.path"));
		assertEquals(1800, back.getWidth());
		for (int x = 0; x < 1800; x += 150) {
			for (int y = 0; y < 1200; y += 150) {
				assertTrue(near(Color.WHITE, back.getPixel(x, y)));
			}
		}
	}

	@Test
	public void turningLeftTwiceSavesTheBackImageThatTurningRightTwiceSaves() throws Exception {
		Uri picture = picture(300, 200);
		Bitmap[] backs = new Bitmap[2];
		int[] turns = { R.id.botton_left_rotate, R.id.botton_right_rotate };
		for (int i = 0; i < 2; i++) {
			// A fresh editor per direction, so one run's turns don't add to the other's.
			ImageEditorActivity activity = open(picture);
			activity.findViewById(turns[i]).performClick();
			activity.findViewById(turns[i]).performClick();
			backs[i] = BitmapFactory.decodeFile(next(activity).intent.getStringExtra("postcard.back.image.path"));
		}
		// Half a turn puts the green right half on the left, so back pixel (100, 100) is green.
		assertTrue(near(GREEN, backs[0].getPixel(100, 100)));
		for (int x = 0; x < 1800; x += 150) {
			for (int y = 0; y < 1200; y += 150) {
				assertTrue(near(backs[1].getPixel(x, y), backs[0].getPixel(x, y)));
			}
		}
	}

	@Test
	public void editButtonsMoveTurnAndZoomAboutThePicturesCentre() throws Exception {
		ImageEditorActivity activity = open(picture(100, 60));
		ImageView view = activity.findViewById(R.id.iv_matrix);
		// Button id, expected x shift, expected y shift; the four moves cancel, so the picture
		// ends where it began.
		int[][] moves = { { R.id.botton_up, 0, -10 }, { R.id.botton_down, 0, 10 }, { R.id.botton_left, -10, 0 }, { R.id.botton_right, 10, 0 } };
		for (int[] move : moves) {
			float[] before = values(view);
			activity.findViewById(move[0]).performClick();
			float[] after = values(view);
			assertEquals(move[1], after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01f);
			assertEquals(move[2], after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01f);
		}

		// Picture point (50, 30) maps to view (50, 30) only while the picture sits at scale 1 from
		// the view origin and turns and zooms keep its centre fixed.
		PointF centre = new PointF(50, 30);
		activity.findViewById(R.id.botton_right_rotate).performClick();
		assertEquals(90.0, new MatrixHelper(view.getImageMatrix()).getRotationDegrees(), 0.01);
		assertEquals(centre, mapped(view, 50, 30));
		activity.findViewById(R.id.botton_left_rotate).performClick();
		assertEquals(0.0, new MatrixHelper(view.getImageMatrix()).getRotationDegrees(), 0.01);

		activity.findViewById(R.id.botton_zoom_in).performClick();
		assertEquals(1.2f, new MatrixHelper(view.getImageMatrix()).getScale(), 0.001f);
		assertEquals(centre, mapped(view, 50, 30));
		activity.findViewById(R.id.botton_zoom_out).performClick();
		// Zoom out multiplies by 0.8, not by 1 / 1.2: 1.2 x 0.8 = 0.96.
		assertEquals(0.96f, new MatrixHelper(view.getImageMatrix()).getScale(), 0.001f);
		assertEquals(centre, mapped(view, 50, 30));
	}

	@Test
	public void unreadablePictureLeavesButtonsThatStillWork() {
		ImageEditorActivity activity = open(Uri.parse("file:///missing.png"));
		// Each click must run with no drawable loaded without throwing.
		int[] buttons = { R.id.buttonColorPicker, R.id.buttonClear, R.id.botton_left, R.id.botton_left_rotate, R.id.botton_zoom_in };
		for (int button : buttons) {
			activity.findViewById(button).performClick();
		}
		assertNull(((ImageView) activity.findViewById(R.id.iv_matrix)).getDrawable());
	}

	@Test
	public void draggingMovesThePictureOnlyAlongTheAxisItOverflows() throws Exception {
		int[][] pictures = { { 600, 100 }, { 100, 400 } }; // wider than the view, then taller
		for (int[] size : pictures) {
			ImageEditorActivity activity = open(picture(size[0], size[1]));
			ImageViewEx view = activity.findViewById(R.id.iv_matrix);
			// In EDIT mode a drag moves the picture; the first test draws strokes without setting
			// it.
			view.setMode(ViewMode.EDIT);
			touch(view, MotionEvent.ACTION_DOWN, 150, 100);
			// A drag of (-20, -30): the wide picture moves only in x, the tall one only in y.
			touch(view, MotionEvent.ACTION_MOVE, 130, 70);
			assertEquals(size[0] > size[1] ? -20 : 0, values(view)[Matrix.MTRANS_X], 0.01f);
			assertEquals(size[0] > size[1] ? 0 : -30, values(view)[Matrix.MTRANS_Y], 0.01f);
		}
	}

	private static PointF mapped(ImageView view, float x, float y) {
		float[] point = { x, y };
		view.getImageMatrix().mapPoints(point);
		// Rounds to whole pixels so PointF equality ignores float error.
		return new PointF(Math.round(point[0]), Math.round(point[1]));
	}

	@Test
	public void matrixHelperReadsRotationScaleAndAdjustedOrigin() {
		float[][] cases = { // degrees, adjusted x, adjusted y for a 100x60 picture at scale 2 placed at (300, 200)
				{ 0, 300, 200 }, { 90, 300 - 60 * 2, 200 }, { 180, 300 - 100 * 2, 200 - 60 * 2 }, { -90, 300, 200 - 100 * 2 } };
		for (float[] c : cases) {
			Matrix matrix = new Matrix();
			matrix.setScale(2, 2);
			matrix.postRotate(c[0]);
			matrix.postTranslate(300, 200);
			MatrixHelper helper = new MatrixHelper(matrix);
			helper.decompose();
			assertEquals(c[0], helper.getRotationDegrees(), 0.001);
			assertEquals(2f, helper.getScale(), 0.0001f);
			// The adjusted origin is the top-left of the turned picture's box: at 90 degrees the
			// 120 x 200 box spans x 180 to 300, hence 300 - 60 * 2.
			assertEquals(c[1], helper.getAdjustedX(100, 60), 0.001f);
			assertEquals(c[2], helper.getAdjustedY(100, 60), 0.001f);
		}
	}
}
