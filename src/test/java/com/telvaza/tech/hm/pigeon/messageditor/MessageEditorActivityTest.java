package com.telvaza.tech.hm.pigeon.messageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravio.utility.TextWrapper;
import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.address.AddContactActivity;
import com.telvaza.tech.hm.pigeon.contacts.Contact;
import com.telvaza.tech.hm.pigeon.contacts.ContactDao;
import com.telvaza.tech.hm.pigeon.preview.ActivityPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics so the rendered front can be read back pixel by pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageEditorActivityTest {
	/**
	 * Opens and closes the database around one save; the returned row id is what the contact
	 * picker hands back as "contact.id".
	 */
	private static long saveContact(Contact contact) {
		ContactDao dao = new ContactDao(RuntimeEnvironment.getApplication());
		dao.open();
		long id = dao.save(contact);
		dao.close();
		return id;
	}

	private static Contact postal() {
		Contact contact = new Contact();
		contact.zipcode = "10617";
		contact.country = "Taiwan";
		contact.state = "Taipei";
		contact.town = "Daan";
		contact.address1 = "1 Roosevelt Rd";
		contact.firstName = "Mei";
		contact.lastName = "Lin";
		contact.email = "mei@mail.example";
		return contact;
	}

	/**
	 * Solid blue, so the preview test can check a middle pixel's blue channel with room for JPEG
	 * loss.
	 */
	private static String backImage() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "postcard.back.image.jpg");
		Bitmap back = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
		back.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			back.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	private static MessageEditorActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageEditorActivity.class);
		intent.putExtra("postcard.back.image.path", backImage());
		return Robolectric.buildActivity(MessageEditorActivity.class, intent).setup().get();
	}

	/**
	 * The activity renders the front to this file, so it is read again after each change.
	 */
	private static Bitmap front() {
		return BitmapFactory.decodeFile(RuntimeEnvironment.getApplication().getFileStreamPath("postcard.front.image.jpg").getPath());
	}

	/** How many bands of rows in the area hold dark (text) pixels: the lines written there. */
	private static int textLines(Bitmap image, int left, int top, int right, int bottom) {
		int lines = 0;
		boolean inLine = false;
		for (int y = top; y < bottom; y++) {
			boolean dark = false;
			for (int x = left; x < right && !dark; x++) {
				// Only red is read: black text counts as dark, while a red stamp counts as light.
				dark = Color.red(image.getPixel(x, y)) < 140;
			}
			// A band is counted where a dark row follows a light one, so two lines count apart
			// only with a light row between them.
			if (dark && !inLine) {
				lines++;
			}
			inLine = dark;
		}
		return lines;
	}

	private static int addressLines(Bitmap image) {
		// The address area of the 1800 x 1200 front; the message area is x 60 to 1090, y 50 to
		// 990.
		return textLines(image, 1240, 350, 1710, 1020);
	}

	@Test
	public void chosenContactAndMessageAppearOnTheFront() throws Exception {
		long id = saveContact(postal());
		MessageEditorActivity activity = open();
		assertNotNull(((ImageView) activity.findViewById(R.id.imageViewPostcardFront)).getDrawable());
		Bitmap empty = front();
		assertEquals(1800, empty.getWidth());
		assertEquals(0, addressLines(empty));
		// A blank front has no text in either area.
		assertEquals(0, textLines(empty, 60, 50, 1090, 990));

		activity.findViewById(R.id.buttonSend).performClick();
		// Send with no recipient only shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("請選擇收信人!"));

		activity.findViewById(R.id.button_add_contact).performClick();
		ShadowActivity.IntentForResult contacts = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AddContactActivity.class.getName(), contacts.intent.getComponent().getClassName());
		assertEquals(1, contacts.requestCode);
		shadowOf(activity).receiveResult(contacts.intent, Activity.RESULT_OK, new Intent().putExtra("contact.id", id));
		// This postal contact fills six address lines.
		assertEquals(6, addressLines(front()));

		activity.findViewById(R.id.buttonMsg).performClick();
		ShadowActivity.IntentForResult write = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WriteMessageActivity.class.getName(), write.intent.getComponent().getClassName());
		assertEquals(2, write.requestCode);
		// With no message yet the writer gets an empty string, not null.
		assertEquals("", write.intent.getStringExtra("postcard.message.text"));
		shadowOf(activity).receiveResult(write.intent, Activity.RESULT_OK, new Intent().putExtra("postcard.message.text", "Hello\nfrom Taipei"));
		Bitmap written = front();
		assertEquals(2, textLines(written, 60, 50, 1090, 990));
		assertEquals(6, addressLines(written));
		// the stamp stays on top
		assertTrue(Color.red(written.getPixel(1500, 200)) > 150 && Color.green(written.getPixel(1500, 200)) < 80);

		activity.findViewById(R.id.buttonPreview).performClick();
		ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivityPreview.class.getName(), preview.intent.getComponent().getClassName());
		assertEquals(activity.backImagePath, preview.intent.getStringExtra("postcard.back.image.path"));
		assertTrue(new File(preview.intent.getStringExtra("postcard.front.image.path")).exists());
		shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewPostcardFront)).getDrawable()).getBitmap();
		// Cancelling the preview must leave the shown front bitmap usable, not recycled.
		assertTrue(!shown.isRecycled());

		activity.findViewById(R.id.bottom_history).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("體驗版!"));
		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookContactsAddressBlockIsTheMarkAndTheName() throws Exception {
		Contact friend = new Contact();
		friend.fbId = "1001";
		friend.lastName = "Wang Da Ming";
		long id = saveContact(friend);
		MessageEditorActivity activity = open();
		activity.findViewById(R.id.button_add_contact).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("contact.id", id));
		// A contact with an fbId gets a two-line block instead of the postal one.
		assertEquals(2, addressLines(front()));
	}

	@Test
	public void writtenMessageComesBack() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteMessageActivity.class).putExtra("postcard.message.text", "Hi");
		WriteMessageActivity activity = Robolectric.buildActivity(WriteMessageActivity.class, intent).setup().get();
		EditText text = activity.findViewById(R.id.editTextMsg);
		assertEquals("Hi", text.getText().toString());

		activity.findViewById(R.id.button_keyboard_write).performClick();
		// Index 1 is the top drawable; switching to keyboard input sets one on both buttons.
		assertNotNull(((Button) activity.findViewById(R.id.button_hand_write)).getCompoundDrawables()[1]);
		assertNotNull(((Button) activity.findViewById(R.id.button_keyboard_write)).getCompoundDrawables()[1]);
		assertTrue(text.isShown());
		activity.findViewById(R.id.buttonHandWrite).performClick();
		assertEquals("體驗版!", ShadowToast.getTextOfLatestToast());

		text.setText("Hi there");
		activity.findViewById(R.id.button_ok).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Hi there", shadowOf(activity).getResultIntent().getStringExtra("postcard.message.text"));

		// A new activity, since the first has finished.
		activity = Robolectric.buildActivity(WriteMessageActivity.class, intent).setup().get();
		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Return cancels without a result intent.
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void previewShowsBothSides() throws Exception {
		File frontFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "front.jpg");
		// A new bitmap is all transparent and JPEG drops alpha; only the width is checked.
		Bitmap front = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(frontFile)) {
			front.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPreview.class)
				.putExtra("postcard.front.image.path", frontFile.getPath()).putExtra("postcard.back.image.path", backImage());
		ActivityPreview activity = Robolectric.buildActivity(ActivityPreview.class, intent).setup().get();
		Bitmap shownFront = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewFront)).getDrawable()).getBitmap();
		Bitmap shownBack = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewBack)).getDrawable()).getBitmap();
		assertEquals(1800, shownFront.getWidth());
		assertTrue(Color.blue(shownBack.getPixel(900, 600)) > 200);

		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());
		activity = Robolectric.buildActivity(ActivityPreview.class, intent).setup().get();
		// Back key down and up finishes the preview as the return button does.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void textWrapsAtTheWidthAtANewlineAndAtTheOverflowingCharacter() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		float[] width = new float[1];
		paint.getTextWidths("a", width);
		// Rounded up so that n * a always fits n characters.
		int a = (int) Math.ceil(width[0]);

		assertEquals(Arrays.asList("aa", "aa"), TextWrapper.wrapText("aaaa", paint, 2 * a));
		// A newline breaks the line even when the width is ample.
		assertEquals(Arrays.asList("ab", "cd"), TextWrapper.wrapText("ab\ncd", paint, 100 * a));
		// 3.5 characters of width hold three; the fourth wraps.
		assertEquals(Arrays.asList("aaa", "a"), TextWrapper.wrapText("aaaa", paint, 3 * a + a / 2));
		// a line narrower than one character holds one character
		assertEquals(Arrays.asList("a", "a"), TextWrapper.wrapText("aa", paint, a / 2));
	}
}
