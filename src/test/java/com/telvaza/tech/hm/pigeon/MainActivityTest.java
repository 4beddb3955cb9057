package com.telvaza.tech.hm.pigeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telvaza.tech.hm.pigeon.imageeditor.ImageEditorActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private HttpServer server;
	private final Map<String, byte[]> served = new HashMap<>();
	/** The server answers only once the start screen is up, or gives up after 5 s. */
	private static volatile CountDownLatch started = new CountDownLatch(0);

	@Before
	public void startUpdateServer() throws Exception {
		// A mounted external storage is needed for the camera's temp file and the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera intent needs a media provider to resolve the temp file.
		MediaStoreProvider.install();
		// Port 0 takes any free port; url() reads back the one actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			try {
				// The answer is held until the latch opens. After 5 s, or on an interrupt, it is a
				// 404.
				body = started.await(5, TimeUnit.SECONDS) ? body : null;
			} catch (InterruptedException e) {
				body = null;
			}
			// A length of -1 tells HttpServer that no body follows.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// This points the update check at the local server.
		System.setProperty("hmpigeon.update.url", url("/app_version.xml"));
	}

	@After
	public void stopUpdateServer() {
		server.stop(0);
		System.clearProperty("hmpigeon.update.url");
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void offerVersion(int version, String name) {
		// The description is what the offer dialog has to show.
		served.put("/app_version.xml", ("<update><version>" + version + "</version><name>" + name + "</name><url>" + url("/" + name)
				+ "</url><desc>修正錯誤</desc></update>").getBytes());
	}

	/** Starts the screen, then lets its update check, which runs on, come to its end. */
	private static MainActivity launch() throws InterruptedException {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Opens the latch, so the update reply comes only after the screen is set up.
		started.countDown();
		// Waits up to 400 × 25 ms, 10 s, for the fetch threads to end, then runs what they posted
		// to the main looper.
		for (int i = 0; i < 400 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof VersionFetchThread); i++) {
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return activity;
	}

	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 200 × 25 ms, 5 s, running posted work between checks.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startScreenShowsPicturesAndOpensTheEditorWithTheChosenPhoto() throws Exception {
		MainActivity activity = launch();

		ImageView frame = activity.findViewById(R.id.imageViewMain1);
		Bitmap frameBitmap = ((BitmapDrawable) frame.getDrawable()).getBitmap();
		assertTrue(frameBitmap.getWidth() > 0);
		float[] values = new float[9];
		frame.getImageMatrix().getValues(values);
		assertEquals(0.75f, values[Matrix.MSCALE_X], 1e-4);
		assertEquals(160f, values[Matrix.MTRANS_X], 1e-4);
		assertTrue(((ImageView) activity.findViewById(R.id.imageViewTower)).getDrawable() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.findViewById(R.id.btnHistory).performClick();
		// History only shows the trial-version toast.
		assertEquals("體驗版!", ShadowToast.getTextOfLatestToast());

		// gallery
		activity.findViewById(R.id.button_post_card_start).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拍照", chooser.getListView().getAdapter().getItem(0));
		// Item 1 is the gallery, item 0 the camera.
		shadowOf(chooser).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		org.robolectric.shadows.ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ImageEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(picked.toString(), editor.intent.getStringExtra("src.img.path"));
		// The editor is started with request code 3 for both the gallery and the camera.
		assertEquals(3, editor.requestCode);

		// camera: the photo lands in the temp file
		activity.findViewById(R.id.button_post_card_start).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = MainActivity.getTempImageFile(activity);
		// The temp file exists before the camera writes into it.
		assertTrue(photo.exists());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The test writes a 40×30 JPEG where the camera would.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera returns no data, so the path has to come from the temp file.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		editor = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(photo).toString(), editor.intent.getStringExtra("src.img.path"));
		assertEquals(3, editor.requestCode);
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			// (byte) i wraps every 256, so a wrong offset in the copy would show in the byte
			// compare.
			apk[i] = (byte) i;
		}
		served.put("/pigeon-2.apk", apk);
		offerVersion(2, "pigeon-2.apk");
		// the start screen comes up before the update server answers
		started = new CountDownLatch(1);
		MainActivity activity = launch();

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("軟件更新", shadowOf(offer).getTitle());
		assertTrue(shadowOf(offer).getMessage().toString().contains("修正錯誤"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The progress dialog replaces the offer once the download starts.
		assertEquals("正在更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// The download runs off the main thread, so the test idles until the installer intent
		// appears.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file lands under download/ in external storage, named after the offered name.
		File saved = new File(Environment.getExternalStorageDirectory(), "download/pigeon-2.apk");
		assertEquals(Uri.fromFile(saved), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void noDialogForTheSameVersionAWrongReplyOrNoServer() throws Exception {
		// Version 1 is the installed one, so there is no offer.
		offerVersion(1, "pigeon-1.apk");
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// An unparsable reply is dropped without a dialog.
		served.put("/app_version.xml", "not xml".getBytes());
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the server gone the fetch fails, again without a dialog.
		server.stop(0);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadNameLeavingTheDownloadFolderIsRefused() throws Exception {
		served.put("/evil.apk", new byte[100]);
		// A name with ../ would leave download/; the update has to fail with a toast and start no
		// installer.
		served.put("/app_version.xml", ("<update><version>9</version><name>../evil.apk</name><url>" + url("/evil.apk")
				+ "</url><desc>x</desc></update>").getBytes());
		MainActivity activity = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		idleUntil(() -> "更新失敗！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("更新失敗！", ShadowToast.getTextOfLatestToast());
		// evil.apk at the storage root is where ../ from download/ would lead.
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "evil.apk").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void versionParserReadsTheFourFieldsAndRefusesADoctype() throws Exception {
		Map info = AppVersionParser.parseVersionInfo(new ByteArrayInputStream(
				"<u><version>3</version><name>a.apk</name><url>http://h/a.apk</url><desc>d</desc></u>".getBytes()));
		assertEquals("3", info.get("version"));
		assertEquals("a.apk", info.get("name"));
		assertEquals("http://h/a.apk", info.get("url"));
		assertEquals("d", info.get("desc"));

		// An empty desc and the missing fields are left out, so only version remains.
		info = AppVersionParser.parseVersionInfo(new ByteArrayInputStream("<u><version>3</version><desc/></u>".getBytes()));
		assertEquals(1, info.size());

		try {
			// Any DOCTYPE must throw SAXException, so the external entity is never read.
			AppVersionParser.parseVersionInfo(new ByteArrayInputStream(
					"<!DOCTYPE u [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><u><desc>&x;</desc></u>".getBytes()));
			// AssertionError is not a SAXException, so the catch below does not swallow it.
			throw new AssertionError("DOCTYPE accepted");
		} catch (SAXException expected) {
		}
	}
}
