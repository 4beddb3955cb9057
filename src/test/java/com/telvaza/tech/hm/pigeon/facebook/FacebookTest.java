package com.telvaza.tech.hm.pigeon.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.Graph;
import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.address.AddContactActivity;
import com.telvaza.tech.hm.pigeon.address.FriendsListActivity;
import com.telvaza.tech.hm.pigeon.contacts.Contact;
import com.telvaza.tech.hm.pigeon.contacts.ContactDao;
import com.telvaza.tech.hm.pigeon.messageditor.MessageEditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// as MainActivity does when the app starts
		Utility.session = new Facebook("YOUR_FACEBOOK_APP_ID");
		// Graph's friends and photos are static, so they are cleared for every test.
		Graph.clear();
	}

	private void saveValidSession() {
		Facebook saved = new Facebook("YOUR_FACEBOOK_APP_ID");
		// Expires an hour (3,600,000 ms) from now; the last argument is the time of last access.
		saved.setTokenFromCache("token-1", System.currentTimeMillis() + 3600000L, System.currentTimeMillis());
		FacebookSessionHelper.saveSession(saved, context);
	}

	private String picture(int color) throws Exception {
		// Each call writes a new 20 × 20 PNG and returns its file: URI, which is what the image
		// loader fetches.
		File file = File.createTempFile("friend", ".png", context.getCacheDir());
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file).toString();
	}

	private long saveContact(String fbId, String name) {
		// Opens and closes its own dao, apart from any the activities hold.
		ContactDao dao = new ContactDao(context);
		dao.open();
		Contact contact = new Contact();
		contact.fbId = fbId;
		contact.lastName = name;
		long id = dao.save(contact);
		dao.close();
		return id;
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Waits up to 400 × 25 ms = 10 s of real time for background threads, running main looper
		// work between checks. Fails if done is still false.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static AddContactActivity openContacts() {
		AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void connectAsksTheGraphForFriendsOrFailsToSignIn() {
		saveValidSession();
		AddContactActivity activity = openContacts();
		// With a valid stored session, the button starts FriendsListActivity for a result, passing
		// the friend list JSON, which has a "data" key.
		activity.findViewById(R.id.button_fb).performClick();
		ShadowActivity.IntentForResult friends = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FriendsListActivity.class.getName(), friends.intent.getComponent().getClassName());
		assertEquals("graph", friends.intent.getStringExtra("METHOD"));
		assertTrue(friends.intent.getStringExtra("fb.friend.list").contains("\"data\""));

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the button only shows a toast and starts nothing. The network is
		// restored afterwards for the rest of the test.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.button_fb).performClick();
		assertEquals("網路無法連線!", ShadowToast.getTextOfLatestToast().trim());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// Without a stored session, sign in fails and no list is started.
		FacebookSessionHelper.clearSession(context);
		activity = openContacts();
		activity.findViewById(R.id.button_fb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登入錯誤! 請檢查網路。", ShadowToast.getTextOfLatestToast().trim());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void checkedFriendsBecomeFacebookContacts() throws Exception {
		// 1001 is already a contact, so only 1002 and 1003 are listed, in the order they were
		// added.
		saveContact("1001", "Known Friend");
		Graph.addFriend("1001", "Known Friend", picture(Color.RED));
		Graph.addFriend("1002", "Chen Wei", picture(Color.GREEN));
		Graph.addFriend("1003", "Lin Mei", picture(Color.BLUE));
		saveValidSession();
		AddContactActivity contacts = openContacts();
		contacts.findViewById(R.id.button_fb).performClick();
		Intent reply = shadowOf(contacts).getNextStartedActivityForResult().intent;

		FriendsListActivity activity = Robolectric.buildActivity(FriendsListActivity.class, reply).setup().visible().get();
		ListView list = activity.findViewById(R.id.listFriend);
		// Also waits for the second row's picture, which the loader fetches on another thread.
		idleUntil(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(1).findViewById(R.id.profile_pic)).getDrawable() != null);
		assertEquals("Chen Wei", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Lin Mei", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A second click unchecks the box, so only Lin Mei is checked when OK is pressed.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		activity.findViewById(R.id.buttonOk).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// On the result the contacts list reloads: Known Friend and Lin Mei, marked with the FB
		// icon.
		shadowOf(contacts).receiveResult(reply, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		ListView stored = contacts.findViewById(R.id.listContact);
		assertEquals(2, stored.getAdapter().getCount());
		assertEquals("Lin Mei", ((TextView) stored.getChildAt(1).findViewById(R.id.ItemTitle)).getText().toString());
		assertTrue(stored.getChildAt(1).findViewById(R.id.imageViewFB).isShown());
		ContactDao dao = new ContactDao(context);
		dao.open();
		android.database.Cursor cursor = dao.queryAll();
		// The imported friend is the last row.
		cursor.moveToLast();
		Contact imported = new Contact();
		Contact.readFromCursor(cursor, imported);
		cursor.close();
		dao.close();
		assertEquals("1003", imported.fbId);
		// fbData keeps the friend's JSON object, name included.
		assertEquals("Lin Mei", new JSONObject(imported.fbData).getString("name"));

		activity = Robolectric.buildActivity(FriendsListActivity.class, reply).setup().get();
		activity.findViewById(R.id.buttonClose).performClick();
		assertTrue(activity.isFinishing());
		activity = Robolectric.buildActivity(FriendsListActivity.class, reply).setup().get();
		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());

		// A list that is not JSON shows an "Error: " toast and finishes the activity.
		Intent bad = new Intent(context, FriendsListActivity.class).putExtra("fb.friend.list", "<html>").putExtra("METHOD", "graph");
		activity = Robolectric.buildActivity(FriendsListActivity.class, bad).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		assertTrue(activity.isFinishing());
		// Back on a finishing activity must not throw.
		activity.onBackPressed();
	}

	/** Scrolls until a row shows the name, checking on the way that each shown box is its friend's. */
	private static View friendRow(ListView list, String name, int step, Set<String> checked) {
		// A reused row that still showed another friend's check fails the assertion.
		for (int scrolls = 0; scrolls < 100; scrolls++) {
			shadowOf(Looper.getMainLooper()).idle();
			View found = null;
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				String shown = ((TextView) row.findViewById(R.id.name)).getText().toString();
				assertEquals(shown, checked.contains(shown), ((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
				found = shown.equals(name) ? row : found;
			}
			if (found != null) {
				return found;
			}
			list.scrollListBy(step);
		}
		throw new AssertionError(name + " is not shown");
	}

	@Test
	public void scrolledFriendsListKeepsEachFriendsBox() throws Exception {
		String picture = picture(Color.RED);
		JSONArray friends = new JSONArray();
		// Thirty friends sharing one picture file, more than fit on screen.
		for (int i = 0; i < 30; i++) {
			friends.put(new JSONObject().put("id", "f" + i).put("name", "F" + i).put("picture", picture));
		}
		Intent reply = new Intent(context, FriendsListActivity.class).putExtra("METHOD", "graph")
				.putExtra("fb.friend.list", new JSONObject().put("data", friends).toString());
		FriendsListActivity activity = Robolectric.buildActivity(FriendsListActivity.class, reply).setup().visible().get();
		ListView list = activity.findViewById(R.id.listFriend);
		Set<String> checked = new HashSet<>();
		for (String name : new String[] { "F0", "F25", "F2" }) {
			// F2 is reached by scrolling back up (a negative step) after F25 moved the list down.
			View row = friendRow(list, name, name.equals("F2") ? -60 : 60, checked);
			list.performItemClick(row, list.getPositionForView(row), 0);
			checked.add(name);
		}
		// Scrolling to the end still checks every shown box on the way.
		friendRow(list, "F29", 60, checked);

		activity.findViewById(R.id.buttonOk).performClick();
		ContactDao dao = new ContactDao(context);
		dao.open();
		android.database.Cursor cursor = dao.queryAll();
		Set<String> stored = new HashSet<>();
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			Contact.readFromCursor(cursor, contact);
			stored.add(contact.lastName);
		}
		cursor.close();
		dao.close();
		// OK stores exactly the checked friends, each name saved as the last name.
		assertEquals(checked, stored);
	}

	private MessageEditorActivity editorWithRecipient(String back) throws Exception {
		// Saves Chen Wei (fbId 1002) and returns that id as the picked contact.
		long recipient = saveContact("1002", "Chen Wei");
		Intent intent = new Intent(context, MessageEditorActivity.class).putExtra("postcard.back.image.path", back);
		MessageEditorActivity editor = Robolectric.buildActivity(MessageEditorActivity.class, intent).setup().get();
		editor.findViewById(R.id.button_add_contact).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("contact.id", recipient));
		return editor;
	}

	@Test
	public void postcardIsUploadedToTheRecipientOrSignInFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The upload exports the front to DCIM/postcard.png, so DCIM must exist.
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		File back = new File(context.getFilesDir(), "back.jpg");
		// A 1800 × 1200 back saved as JPEG at quality 90; the uploaded bytes must equal the file's
		// bytes.
		Bitmap backImage = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(back)) {
			backImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		saveValidSession();
		MessageEditorActivity editor = editorWithRecipient(back.getPath());
		editor.findViewById(R.id.buttonSend).performClick();
		// Two photos, front then back, both to fbId 1002, and two toasts by the end.
		idleUntil(() -> Graph.photos.size() == 2 && ShadowToast.shownToastCount() == 2);

		File front = new File(Environment.getExternalStorageDirectory(), "DCIM/postcard.png");
		assertArrayEquals(Files.readAllBytes(front.toPath()), Graph.photos.get(0).picture);
		assertArrayEquals(Files.readAllBytes(back.toPath()), Graph.photos.get(1).picture);
		assertEquals("1002", Graph.photos.get(0).targetId);
		assertEquals("1002", Graph.photos.get(1).targetId);
		assertTrue(Graph.photos.get(0).caption.contains("正面"));
		assertTrue(Graph.photos.get(1).caption.contains("背面"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("太好了， 寄送完成!"));
		Drawable shown = ((ImageView) editor.findViewById(R.id.imageViewPostcardFront)).getDrawable();
		// The front view may be empty; if it shows a bitmap, the upload must not have recycled it.
		assertTrue(shown == null || !((BitmapDrawable) shown).getBitmap().isRecycled());

		// no DCIM folder to export the front into
		front.delete();
		// Without DCIM the export fails, and the send ends with the not-delivered toast.
		front.getParentFile().delete();
		editor.findViewById(R.id.buttonSend).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("明信片未送達!"));

		FacebookSessionHelper.clearSession(context);
		editor.findViewById(R.id.buttonSend).performClick();
		// With the stored session cleared, the send shows a sign-in error at once, and
		// restoreSession reports false.
		assertEquals("登入錯誤! 請檢查網路。", ShadowToast.getTextOfLatestToast().trim());
		assertFalse(FacebookSessionHelper.restoreSession(Utility.session, context));
		// the sign-in screen's answer without a session starts no upload
		Dialog sending = ShadowDialog.getLatestDialog();
		// The latest dialog stays the same, so this answer starts no upload.
		shadowOf(editor).callOnActivityResult(4, Activity.RESULT_CANCELED, null);
		assertSame(sending, ShadowDialog.getLatestDialog());
	}

	@Test
	public void savedSessionComesBackUntilItExpiresOrIsCleared() {
		saveValidSession();
		Facebook session = new Facebook("YOUR_FACEBOOK_APP_ID");
		assertTrue(FacebookSessionHelper.restoreSession(session, context));
		assertEquals("token-1", session.getAccessToken());

		Facebook expired = new Facebook("YOUR_FACEBOOK_APP_ID");
		// Expired a second ago, so restore fails even though a token is saved.
		expired.setTokenFromCache("token-2", System.currentTimeMillis() - 1000L, 0L);
		FacebookSessionHelper.saveSession(expired, context);
		assertFalse(FacebookSessionHelper.restoreSession(session, context));

		saveValidSession();
		FacebookSessionHelper.clearSession(context);
		assertFalse(FacebookSessionHelper.restoreSession(session, context));
		// A failed restore leaves the session with no token.
		assertNull(session.getAccessToken());
	}

	@Test
	public void imageLoaderFetchesEachIdOnceAndAtMostFifteenAtOnce() throws Exception {
		ImageLoader loader = new ImageLoader();
		// An adapter with no rows is enough; the loader only needs one to notify.
		loader.setAdapter(new BaseAdapter() {
			public int getCount() { return 0; }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return 0; }
			public android.view.View getView(int position, android.view.View view, android.view.ViewGroup parent) { return null; }
		});
		String url = picture(Color.RED);
		// the first fifteen fail; the queued five still start when they do
		for (int i = 0; i < 20; i++) {
			// Nothing is cached yet, so every first call returns null. Fifteen fetches start and
			// five wait in pendingQueue.
			assertNull(loader.loadBitmap("id" + i, i < 15 ? "file:///missing.png" : url));
		}
		// A repeated id is not queued again, so the queue stays at 5.
		loader.loadBitmap("id0", url);
		assertEquals(5, loader.pendingQueue.size());
		// Only the five good URLs end up in the cache; failed fetches cache nothing.
		idleUntil(() -> loader.bitmapCache.size() == 5 && loader.pendingCount == 0);
		assertNotNull(loader.loadBitmap("id19", url));
	}
}
