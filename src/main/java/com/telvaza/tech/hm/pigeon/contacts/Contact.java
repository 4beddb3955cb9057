/*
 * Data holder for one stored contact. Every text field defaults to an empty string, and
 * readFromCursor fills the fields from a ContactDao row.
 */
package com.telvaza.tech.hm.pigeon.contacts;

import android.database.Cursor;

public final class Contact
{
	public String country = "";
	public String zipcode = "";
	public String state = "";
	public String town = "";
	public String address2 = "";
	public String address1 = "";
	public String firstName = "";
	public String lastName = "";
	public String fbId = "";
	public String fbData = "";
	public String email = "";
	public long contactId = 0;

	/**
	 * Column positions 1 to 11 follow ContactDao's TABLE_FIELDS order, so 11 is _email; only the
	 * id is looked up by name. The cursor must already be on a row.
	 */
	public static void readFromCursor(Cursor cursor, Contact contact)
	{
		contact.email = cursor.getString(11);
		contact.fbData = cursor.getString(10);
		contact.fbId = cursor.getString(9);
		contact.lastName = cursor.getString(8);
		contact.firstName = cursor.getString(7);
		contact.address2 = cursor.getString(6);
		contact.address1 = cursor.getString(5);
		contact.town = cursor.getString(4);
		contact.state = cursor.getString(3);
		contact.zipcode = cursor.getString(2);
		contact.country = cursor.getString(1);
		contact.contactId = cursor.getLong(cursor.getColumnIndex(ContactDao.PC_ROWID));
	}

	/**
	 * True for contacts saved from Facebook friends, whose fbId holds the friend's id.
	 */
	public final Boolean hasFbId()
	{
		return !fbId.isEmpty();
	}
}
