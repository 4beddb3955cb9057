/*
 * Reads and writes contact rows in the SQLite table that ContactDbHelper creates. open must be
 * called before any other method, since it creates the helper and the database handle the other
 * methods use, and close releases that handle. Query methods return cursors the caller must close.
 * queryById positions its cursor on the first row, while queryAll leaves it before the first row.
 * save and update write the same eleven columns, keyed by the _id row id.
 */
package com.telvaza.tech.hm.pigeon.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public final class ContactDao
{
    private ContactDbHelper dbHelper;
    private Context context;
    /**
     * Row cap checked in save; once the table holds maxContacts rows, save overwrites instead of
     * inserting.
     */
    private final int maxContacts = 50;

    /**
     * Null until open is called.
     */
    private SQLiteDatabase database;
    
    public ContactDao(Context context) 
    {
        this.context = context;
    }
    
    /**
     * Inserts a contact, or once the table holds maxContacts rows, overwrites the row
     * the query returns last. Returns the new row id, the overwritten id, or -1 if insert fails.
     */
    public final long save(Contact pc)
    {
    	long id;
    	
    	ContentValues contentValues = new ContentValues();
        contentValues.put("_country", pc.country);
        contentValues.put("_zipcode", pc.zipcode);
        contentValues.put("_state", pc.state);
        contentValues.put("_town", pc.town);
        contentValues.put("_address1", pc.address1);
        contentValues.put("_address2", pc.address2);
        contentValues.put("_firstname", pc.firstName);
        contentValues.put("_lastname", pc.lastName);
        contentValues.put("_fbID", pc.fbId);
        contentValues.put("_fb", pc.fbData);
        contentValues.put("_email", pc.email);
        
        // Counting rows takes a full query. With 50 rows stored, a new save overwrites the last
        // row's columns and the count stays 50; with 49 rows it inserts a 50th. The cursor is
        // closed on both paths.
        Cursor cursor = queryAll();
        if (cursor.getCount() >= maxContacts)
        {
        	// table is full: overwrite the last row
        	cursor.moveToLast();
        	
        	// Column 0 is _id, the first entry of TABLE_FIELDS.
        	id = cursor.getLong(0);
        	
        	database.update(ContactDbHelper.TABLE, contentValues, ContactDao.PC_ROWID + "=" + id, null);
        	
        }
        else
        {
        	id = database.insert(ContactDbHelper.TABLE, null, contentValues);
        	
        }
        cursor.close();
        
    	return id;
    }

    public final void open()
    {
        dbHelper = new ContactDbHelper(context);
        // Only a SQLiteException triggers the readable fallback; other exceptions reach the
        // caller.
        try{
        database = dbHelper.getWritableDatabase();
        }catch(SQLiteException e)
        {
        	database = dbHelper.getReadableDatabase();
        }
    }

    public final boolean delete(long id) 
    {
        // True when at least one row matched; the id is concatenated into the where clause.
        return database.delete(ContactDbHelper.TABLE, ContactDao.PC_ROWID + "=" + id, null) > 0;
    }

    public final boolean update(long id, Contact pc) 
    { 
    	ContentValues contentValues = new ContentValues();
        contentValues.put("_country", pc.country);
        contentValues.put("_zipcode", pc.zipcode);
        contentValues.put("_state", pc.state);
        contentValues.put("_town", pc.town);
        contentValues.put("_address1", pc.address1);
        contentValues.put("_address2", pc.address2);
        contentValues.put("_firstname", pc.firstName);
        contentValues.put("_lastname", pc.lastName);
        contentValues.put("_fbID", pc.fbId);
        contentValues.put("_fb", pc.fbData);
        contentValues.put("_email", pc.email);
 
        // True only if a row with that id was changed. Every column is replaced, so empty Contact
        // fields overwrite stored values with empty strings.
        return database.update(ContactDbHelper.TABLE, contentValues, ContactDao.PC_ROWID + "=" + id, null) > 0;
    }
    
    static final String PC_ROWID = "_id";
    
    /**
     * Order matters: Contact.readFromCursor reads columns 1 to 11 by position in this order, and
     * save reads index 0 as the id.
     */
    private static final String[] TABLE_FIELDS = {
        PC_ROWID,
        "_country",
        "_zipcode",
        "_state",
        "_town",
        "_address1",
        "_address2",
        "_firstname",
        "_lastname",
        "_fbID",
        "_fb",
        "_email"
    };

    public final Cursor queryById(long id)
    {
        // Distinct query on the primary key, so at most one row comes back.
        Cursor cursor = database.query(true,
        						   ContactDbHelper.TABLE,
        						   TABLE_FIELDS,
        						   PC_ROWID + "=" + id,
        						   null,
        						   null,
        						   null,
        						   null,
        						   null);
 
        // Moving to the first row here lets callers read at once; with no matching row there is
        // nothing to read.
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public final Cursor queryAll()
    {
        // No ordering is given, so rows come back in whatever order SQLite returns them, and save
        // uses that order to choose the row it overwrites.
        Cursor cursor = database.query(ContactDbHelper.TABLE,
        						   TABLE_FIELDS,
        						   null,
        						   null,
        						   null,
        						   null,
        						   null);
        return cursor;
    }
    public final boolean isOpen() 
    {
    	return database.isOpen();
    }
    
    public final void close()
    {
    	database.close();
    }
}
