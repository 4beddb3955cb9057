package com.telvaza.tech.hm.pigeon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorravio.utility.IBonService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.telvaza.tech.hm.pigeon.imageeditor.ImageViewEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics make compress and getPixel work on real pixels. Without Conscrypt the JVM's own
 * TLS provider is used, whose default context trustTestServers replaces.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SendActivityTest {
	/** Makes the JVM's default SSL trust the test's own mail servers. */
	public static void trustTestServers() throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		SSLContext.setDefault(context);
	}

	/**
	 * A solid colour PNG of the given size, e.g. 300 by 200 for the picture whose height the zoom
	 * test checks.
	 */
	private static byte[] png(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static SendActivity open() throws Exception {
		// Mounted, so external storage paths resolve for both the activity and the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the picture at the screen's content URI, and the back image that the editor saved
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
				Uri.parse("content://media/external/images/media/863"), new ByteArrayInputStream(png(Color.GREEN, 300, 200)));
		// Mode 0 is MODE_PRIVATE. The bytes are PNG; bitmap decoding goes by content, not by the
		// file name.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("postcard.back.image.jpg", 0)) {
			out.write(png(Color.BLUE, 1800, 1200));
		}
		// visible() attaches the window, so views get real sizes. idle runs whatever setup posted
		// to the main looper.
		SendActivity activity = Robolectric.buildActivity(SendActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Ten moves 10 ms apart at y = 100, then the up at 120 ms; from 300 to 20 each step moves 28
	 * px.
	 */
	private static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** Two fingers, spread apart around x = 150. */
	private static MotionEvent pinch(int action, float spread) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] places = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			places[i].x = i == 0 ? 150 - spread : 150 + spread;
			places[i].y = 150;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers, then meta state, button state, x and y precision 1, device id, edge flags,
		// source and flags, all 0.
		return MotionEvent.obtain(now, now, action, 2, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchedPictureIsFittedToTheViewWhenTheZoomEnds() throws Exception {
		ImageViewEx picture = open().mainImageView;
		// Pointer index 1 goes into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		picture.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | second, 50));
		// The fingers go from 100 px apart (100 and 200) to 80 px apart (110 and 190), a pinch in.
		picture.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 40));
		picture.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | second, 40));
		boolean zooming = true;
		// The zoom runs on another thread, found by a ZoomAnimTask frame in some stack. Polls up
		// to 100 × 50 ms = 5 s of real time and advances the looper clock so posted frames run.
		for (int i = 0; i < 100 && zooming; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			zooming = Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
					.anyMatch(frame -> frame.getClassName().endsWith("ZoomAnimTask"));
		}
		assertTrue(!zooming);
		// Runs whatever the animation posted last before the matrix is read.
		shadowOf(Looper.getMainLooper()).idle();
		float[] values = new float[9];
		picture.getImageMatrix().getValues(values);
		// The picture is 200 px high, so a fitted picture has scale y × 200 equal to the view's
		// height, within 1 px.
		assertEquals(picture.getHeight(), values[android.graphics.Matrix.MSCALE_Y] * 200, 1f);
	}

	@Test
	public void tabsSwitchPagesAndThePlaceListTurnsOverToItsPicture() throws Exception {
		SendActivity activity = open();
		CustomViewPager pager = activity.findViewById(R.id.vPager);
		// The pager has four pages, and a drag does not change them; only the tabs do.
		assertEquals(4, pager.getAdapter().getCount());
		Bitmap first = ((BitmapDrawable) activity.mainImageView.getDrawable()).getBitmap();
		// 300 is the width of the green picture at the content URI.
		assertEquals(300, first.getWidth());
		Bitmap preview = ((BitmapDrawable) activity.secondImageView.getDrawable()).getBitmap();
		// The 1800 px blue back image is scaled to the screen's width and keeps its colour.
		assertEquals(activity.screenWidth, preview.getWidth());
		assertTrue(Color.blue(preview.getPixel(10, 10)) > 200);

		drag(pager, 300, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, pager.getCurrentItem());

		activity.findViewById(R.id.text_message).performClick();
		assertEquals(2, pager.getCurrentItem());
		activity.findViewById(R.id.text_preview).performClick();
		// Page 3 is checked only after a second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, pager.getCurrentItem());

		ListView places = activity.listView;
		// Row 1, at position 1 with id 1.
		places.performItemClick(places.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, places.getVisibility());
		assertEquals(View.VISIBLE, activity.pictureView.getVisibility());
		assertNotNull(activity.pictureView.getDrawable());

		activity.pictureView.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, places.getVisibility());
		assertEquals(View.GONE, activity.pictureView.getVisibility());

		activity.findViewById(R.id.text_editor).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void screenOpensWithoutItsPictures() throws Exception {
		// Without open(), neither the content URI nor the back image exists. Both views stay
		// empty, and the tabs still work.
		SendActivity activity = Robolectric.buildActivity(SendActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.mainImageView.getDrawable());
		assertNull(activity.secondImageView.getDrawable());
		activity.findViewById(R.id.text_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.pager.getCurrentItem());

		// the picture that the intent names is shown
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.png");
		Files.write(picture.toPath(), png(Color.RED, 50, 40));
		// The extra holds a file: URI string; a 50 px width shows that this file was loaded, not
		// the content URI.
		Intent chosen = new Intent(RuntimeEnvironment.getApplication(), SendActivity.class).putExtra("src.img.path", Uri.fromFile(picture).toString());
		activity = Robolectric.buildActivity(SendActivity.class, chosen).setup().get();
		assertEquals(50, activity.mainImageView.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void fileIsMailedToThePrintServiceWhichThenIsPolled() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		mail.start();
		trustTestServers();
		System.setProperty("hmpigeon.smtp.host", "127.0.0.1");
		try {
			// The sender account must exist on GreenMail for the send to log in. The same address
			// is later handed to the service.
			mail.setUser("sender@mail.example", "sender@mail.example", "YOUR_PASSWORD");
			SendActivity activity = open();
			byte[] file = "print me".getBytes("UTF-8");
			// The file named 11.txt in external storage is what the send attaches; its bytes must
			// arrive unchanged.
			Files.write(new File(Environment.getExternalStorageDirectory(), "11.txt").toPath(), file);
			activity.findViewById(R.id.text_preview).performClick();
			// The send completes within the click, as the received count is read with no idle.
			activity.findViewById(R.id.button_send).performClick();

			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("ibon文件下載", received[0].getSubject());
			assertEquals("ibon@ibon.com.tw", received[0].getAllRecipients()[0].toString());
			Part attachment = null;
			Multipart parts = (Multipart) received[0].getContent();
			for (int i = 0; i < parts.getCount(); i++) {
				// Only a part whose disposition is attachment is kept; the last one wins.
				if (Part.ATTACHMENT.equalsIgnoreCase(parts.getBodyPart(i).getDisposition())) {
					attachment = parts.getBodyPart(i);
				}
			}
			assertEquals("11.txt", attachment.getFileName());
			assertArrayEquals(file, attachment.getInputStream().readAllBytes());

			// The service is given the attachment's name and the sender's account, so it can poll
			// that mailbox.
			Intent service = shadowOf(activity).getNextStartedService();
			assertEquals(IBonService.class.getName(), service.getComponent().getClassName());
			assertEquals(attachment.getFileName(), service.getStringExtra("filename"));
			assertEquals("sender@mail.example", service.getStringExtra("to.mail.account"));
			assertNotNull(service.getStringExtra("to.mail.password"));

			// no server: nothing is sent, and the service is not started
			mail.stop();
			// With the server stopped the send fails, and the service is started only after a send
			// that succeeds.
			activity.findViewById(R.id.button_send).performClick();
			assertEquals(null, shadowOf(activity).getNextStartedService());
		} finally {
			// Runs even when an assertion fails, so the port is freed and later tests use the
			// default host.
			mail.stop();
			System.clearProperty("hmpigeon.smtp.host");
		}
	}
}
