/*
 * Creates and versions the SQLite database that holds the contact table. The constructor fixes the
 * database name and schema version. onCreate builds the table with _id as an integer primary key
 * and eleven text columns in TABLE_FIELDS order. onUpgrade drops the table and recreates it,
 * discarding every stored contact.
 */
package com.telvaza.tech.hm.pigeon.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

final class ContactDbHelper extends SQLiteOpenHelper
{
	public static final String TABLE = "contact";

    public ContactDbHelper(Context context) 
    {
	    super(context, "postcard", null, 12);
    }

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// A SQLiteException while creating the table is swallowed silently; other exceptions are
		// only printed.
		try
		{
			db.execSQL(
					"CREATE TABLE " + TABLE +
					" (" +
					"_id" + " INTEGER " + "PRIMARY KEY," +
					"_country" + " TEXT," +
					"_zipcode" + " TEXT," +
					"_state" + " TEXT," +
					"_town" + " TEXT," +
					"_address1" + " TEXT," +
					"_address2" + " TEXT," +
					"_firstname" + " TEXT," +
					"_lastname" + " TEXT," +
					"_fbID" + " TEXT," +
					"_fb" + " TEXT," +
					"_email" + " TEXT" +
					")"
			);
		}
		catch(SQLiteException ex)
		{
        } catch (Exception e) {

            e.printStackTrace();
        }
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);  
        onCreate(db);
	}
}
