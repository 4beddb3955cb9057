package com.telvaza.tech.hm.pigeon.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.contacts.Contact;
import com.telvaza.tech.hm.pigeon.contacts.ContactDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test a new application and database, so stored() sees only what that test
 * saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {
	private ContactDao dao;

	@Before
	public void openDao() {
		dao = new ContactDao(RuntimeEnvironment.getApplication());
		// Opens the same database the activities use; it is closed after each test.
		dao.open();
	}

	@After
	public void closeDao() {
		dao.close();
	}

	/**
	 * fbId "" makes a plain contact. Any other value makes a Facebook contact, which the row marks
	 * with the FB icon.
	 */
	private static Contact contact(String lastName, String firstName, String fbId) {
		Contact contact = new Contact();
		contact.lastName = lastName;
		contact.firstName = firstName;
		contact.address1 = "1 Road";
		contact.email = "a@mail.example";
		contact.fbId = fbId;
		return contact;
	}

	/**
	 * Every row in the dao's query order; the cursor is closed before returning.
	 */
	private List<Contact> stored() {
		List<Contact> contacts = new ArrayList<>();
		Cursor cursor = dao.queryAll();
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			Contact.readFromCursor(cursor, contact);
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}

	private static AddContactActivity openList() {
		AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.ItemTitle)).getText().toString();
	}

	@Test
	public void contactsAreListedPickedAndDeleted() {
		dao.save(contact("Lin", "Mei", ""));
		long chen = dao.save(contact("Chen", "Wei", ""));
		dao.save(contact("Wang Da Ming", "", "1001"));

		AddContactActivity activity = openList();
		ListView list = activity.findViewById(R.id.listContact);
		// Rows follow save order. The title joins the last and first names with no space, "Lin" +
		// "Mei" → "LinMei", and an empty first name leaves "Wang Da Ming".
		assertEquals(3, list.getChildCount());
		assertEquals("LinMei", title(list, 0));
		assertEquals("Wang Da Ming", title(list, 2));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageViewFB).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.imageViewFB).getVisibility());

		// the Facebook contact's popup has no 編輯
		list.getChildAt(2).findViewById(R.id.last).performClick();
		assertTrue(activity.popupWindow.isShowing());
		assertEquals(View.GONE, activity.popupView.findViewById(R.id.buttonEdit).getVisibility());
		activity.popupWindow.dismiss();

		// Edit only shows the trial version toast. Delete removes the row from both the list and
		// the table, which leaves Chen first.
		list.getChildAt(0).findViewById(R.id.last).performClick();
		activity.popupView.findViewById(R.id.buttonEdit).performClick();
		assertEquals("體驗版!", ShadowToast.getTextOfLatestToast());
		activity.popupView.findViewById(R.id.buttonDel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.popupWindow.isShowing());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, stored().size());
		assertEquals("Chen", stored().get(0).lastName);

		activity.findViewById(R.id.button_add_contact).performClick();
		assertEquals("體驗版!", ShadowToast.getTextOfLatestToast());

		// Picking a row finishes with RESULT_OK and that row's contact id under "contact.id".
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(chen, shadowOf(activity).getResultIntent().getLongExtra("contact.id", -1));

		activity = openList();
		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());
	}

	/** The row that shows the title, once the list is scrolled to it; scrolling reuses rows. */
	private static View row(ListView list, String title) {
		// Each step scrolls a third of the list's height, up to 100 steps. Rows are reused, so the
		// titles are read afresh after every scroll.
		for (int scrolls = 0; scrolls < 100; scrolls++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (title(list, i).equals(title)) {
					return list.getChildAt(i);
				}
			}
			list.scrollListBy(list.getHeight() / 3);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError(title + " is not shown");
	}

	@Test
	public void scrolledListPicksAndDeletesTheContactThatItsRowShows() {
		long[] ids = new long[50];
		// Fifty contacts, more than fit on screen, so picking and deleting act on reused rows.
		// Every third one (N0, N3, …) is a Facebook contact.
		for (int i = 0; i < 50; i++) {
			ids[i] = dao.save(contact("N" + i, "", i % 3 == 0 ? "fb" + i : ""));
		}
		AddContactActivity activity = openList();
		ListView list = activity.findViewById(R.id.listContact);
		// Of N40 to N43, only N42 has the icon.
		for (int i = 40; i < 44; i++) {
			assertEquals(i % 3 == 0 ? View.VISIBLE : View.GONE, row(list, "N" + i).findViewById(R.id.imageViewFB).getVisibility());
		}

		row(list, "N41").findViewById(R.id.last).performClick();
		// N41 is not a Facebook contact, so its popup keeps Edit.
		assertEquals(View.VISIBLE, activity.popupView.findViewById(R.id.buttonEdit).getVisibility());
		activity.popupView.findViewById(R.id.buttonDel).performClick();
		assertEquals(49, stored().size());
		for (Contact contact : stored()) {
			assertFalse("N41".equals(contact.lastName));
		}

		View shown = row(list, "N45");
		// The position comes from the view; after the delete and the scrolling, a row's child
		// index differs from its list position.
		list.performItemClick(shown, list.getPositionForView(shown), 0);
		// Deleting N41 shifts positions but not ids, so N45 still maps to ids[45].
		assertEquals(ids[45], shadowOf(activity).getResultIntent().getLongExtra("contact.id", -1));
	}

	private static AddressFormActivity openForm(Long contactId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressFormActivity.class);
		// Without the extra the form creates a new contact; with it the form loads and updates
		// that one.
		if (contactId != null) {
			intent.putExtra("contact.id", contactId.longValue());
		}
		return Robolectric.buildActivity(AddressFormActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String field(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void formSavesANewContactAndUpdatesAnEditedOne() {
		AddressFormActivity form = openForm(null);
		type(form, R.id.editTextSurname, "Lin");
		type(form, R.id.editTextName, "Mei");
		type(form, R.id.editTextAddress1, "1 Roosevelt Rd");
		type(form, R.id.editTextCityTown, "Taipei");
		type(form, R.id.editTextZipcode, "10617");
		type(form, R.id.editTextEMail, "mei@example.org");
		form.findViewById(R.id.button_ok).performClick();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Contact saved = stored().get(0);
		assertEquals("Lin", saved.lastName);
		assertEquals("Mei", saved.firstName);
		assertEquals("10617", saved.zipcode);

		// Opening by id fills the fields from the stored row. OK then updates in place, so the
		// count stays 1.
		form = openForm(saved.contactId);
		assertEquals("Lin", field(form, R.id.editTextSurname));
		assertEquals("Taipei", field(form, R.id.editTextCityTown));
		assertEquals("mei@example.org", field(form, R.id.editTextEMail));
		type(form, R.id.editTextAddress2, "Floor 3");
		form.findViewById(R.id.button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(1, stored().size());
		assertEquals("Floor 3", stored().get(0).address2);

		form = openForm(null);
		form.findViewById(R.id.btn_return).performClick();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	@Test
	public void formShowsOnlyTheFirstFailureAndSavesNothing() {
		// Each step fills one more field, so the next check in order is the one that fails and
		// nothing is saved. "mei@mail" is not empty but fails the format check.
		String[][] steps = { // field to fill before the next click, the toast that click shows
				{ null, "姓名空白!" }, { "name", "地址1空白!" }, { "address", "信箱空白!" }, { "bad mail", "信箱格式有誤!" } };
		AddressFormActivity form = openForm(null);
		for (String[] step : steps) {
			if ("name".equals(step[0])) {
				type(form, R.id.editTextName, "Mei");
			} else if ("address".equals(step[0])) {
				type(form, R.id.editTextAddress1, "1 Road");
			} else if ("bad mail".equals(step[0])) {
				type(form, R.id.editTextEMail, "mei@mail");
			}
			form.findViewById(R.id.button_ok).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast().trim());
			assertFalse(form.isFinishing());
			assertEquals(0, stored().size());
		}
	}

	@Test
	public void daoSavesUpdatesAndDeletes() {
		long id = dao.save(contact("Lin", "Mei", ""));
		Contact changed = contact("Lin", "Mei", "");
		changed.country = "Taiwan";
		assertTrue(dao.update(id, changed));
		assertEquals("Taiwan", stored().get(0).country);
		// Unknown ids make update and delete return false.
		assertFalse(dao.update(id + 100, changed));
		assertFalse(dao.delete(id + 100));
		assertTrue(dao.delete(id));
		assertEquals(0, stored().size());
	}

	@Test
	public void fullTableOverwritesItsLastRow() {
		// The table holds at most 50 rows. A save into a full table overwrites the last row and
		// returns its id, so Name0 stays first.
		long last = -1;
		for (int i = 0; i < 50; i++) {
			last = dao.save(contact("Name" + i, "", ""));
		}
		assertEquals(50, stored().size());
		assertEquals(last, dao.save(contact("Newest", "", "")));
		List<Contact> contacts = stored();
		assertEquals(50, contacts.size());
		assertEquals("Name0", contacts.get(0).lastName);
		assertEquals("Newest", contacts.get(49).lastName);
	}

	@Test
	public void readFromCursorFollowsTheColumnOrder() {
		// Each field holds its own name, so a column read into the wrong field shows up as a
		// swapped word in the joined string.
		Contact contact = new Contact();
		contact.country = "country";
		contact.zipcode = "zipcode";
		contact.state = "state";
		contact.town = "town";
		contact.address1 = "address1";
		contact.address2 = "address2";
		contact.firstName = "firstName";
		contact.lastName = "lastName";
		contact.fbId = "fbId";
		contact.fbData = "fbData";
		contact.email = "email";
		long id = dao.save(contact);
		Cursor cursor = dao.queryById(id);
		Contact read = new Contact();
		Contact.readFromCursor(cursor, read);
		cursor.close();
		assertEquals(id, read.contactId);
		assertEquals(
				"country zipcode state town address1 address2 firstName lastName fbId fbData email",
				String.join(" ", read.country, read.zipcode, read.state, read.town, read.address1, read.address2, read.firstName,
						read.lastName, read.fbId, read.fbData, read.email));
	}
}
