/*
 * Shows the stored contacts in a list, lets the user open a popup on a row to delete that contact,
 * and sets up a Facebook login button and a friends request. onCreate opens a ContactDao that
 * stays open for the activity's life. loadContacts, the delete branch of onClick and
 * onActivityResult all use that DAO, and each of them rebuilds the list through loadContacts.
 * ContactButtonClickListener writes the popup fields, and onClick and DismissPopupListener read
 * them, so a delete only works after that listener has shown a popup.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.telvaza.tech.hm.pigeon.ContactViewHolder;
import com.telvaza.tech.hm.pigeon.ContactsAdapter;
import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.contacts.Contact;
import com.telvaza.tech.hm.pigeon.contacts.ContactDao;
import com.telvaza.tech.hm.pigeon.facebook.FacebookHelper;
import com.telvaza.tech.hm.pigeon.facebook.FacebookSessionHelper;
import com.telvaza.tech.hm.pigeon.facebook.LoginButton;
import com.telvaza.tech.hm.pigeon.facebook.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class AddContactActivity extends Activity
{
	/**
	 * Request codes checked in onActivityResult; code 4 is passed to Utility.session.
	 */
	private final int requestCodeForm = 1;
	private final int requestCodeEdit = 2;
	private final int requestCodeDelete = 3;

	private ListView contactList;
	private LoginButton fbLoginButton;
	/**
	 * Rows for the adapter, one HashMap per contact. The same list object is refilled on every
	 * load, so the adapter that is built once keeps seeing current data.
	 */
	private ArrayList contacts;
	private ContactsAdapter adapter;
	String requestMethod;
	View popupView;


	Handler handler;
	
	final void closeAndFinish()
    {
    	contactDao.close();

        finish();
    }
	
	/**
	 * Rebuilds contacts from every stored row and refreshes the list. The open check reads the
	 * field while the query uses the argument; every caller here passes the field. Errors are only
	 * printed, which leaves whatever rows were added before the failure.
	 */
	private void loadContacts(ContactDao contactDao)
	{
		
		Boolean contactDaoOpen = false;
		
		if (this.contactDao != null && this.contactDao.isOpen())
		{
			contactDaoOpen = true;
		}
		
		if (contactDaoOpen)
		{
			try
			{
				contacts.clear();
				
				Cursor cursor = contactDao.queryAll();
				
				cursor.moveToFirst();
				
				// One Contact is reused for every row. Its values are copied into the map before
				// the next read overwrites them.
				Contact pc = new Contact();
				
				while(cursor.isAfterLast() == false)
				{
					Contact.readFromCursor(cursor, pc);
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("dbAdapterID", pc.contactId);
					
					map.put("ItemImage", R.drawable.icon_default_avatar);//圖片
					map.put("LastImage", R.drawable.icon_newmessage);//圖片
					
					// Contacts saved from Facebook friends hold the whole name in lastName, so
					// only that is shown. Other contacts show last and first name joined with no
					// space: lastName "A" and firstName "B" give "AB".
					if(pc.hasFbId())
					{
						map.put("fbImage", R.drawable.com_facebook_icon);
						map.put("ItemTitle", pc.lastName);//標題文字
					}
					else
					{
						map.put("fbImage", null);
						
						map.put("ItemTitle", String.valueOf(pc.lastName) + pc.firstName);//標題文字
					}
					
					contacts.add(map);
					
					cursor.moveToNext();
				}
				
				// The cursor must be closed, because onCreate's VM policy ends the process when it
				// finds a leaked SQLite object.
				cursor.close();
				// The adapter is built on the first load only. Later loads just notify it, since
				// it wraps the same contacts list.
				if (adapter == null)
				{
					// "dbAdapterID" is not bound to any view
					adapter = new ContactsAdapter
							(
								this,
					        	contacts,
					        	new String[] {"dbAdapterID", "ItemImage", "ItemTitle", "LastImage", "fbImage"},
					        	new int[] {0, R.id.ItemImage, R.id.ItemTitle, R.id.last, R.id.imageViewFB},
					        	this
				        	);
				}
				
				adapter.notifyDataSetChanged();
				contactList.setAdapter(adapter);
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends an asynchronous Graph API request for the user's friends with name, picture and
	 * location, and FriendsListCallback handles the reply. Utility.asyncRunner is created in
	 * onCreate, so this must not run before that.
	 */
	final void requestFriends()
	{
		requestMethod = "graph";
		
		Bundle params = new Bundle();
		params.putString("fields", "name, picture, location");
		
		Utility.asyncRunner.request("me/friends", params, "GET", new FriendsListCallback(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Edit, delete and form results reload the list only when the child activity reported
		// RESULT_OK. Request code 4 is handed to the Facebook session instead, and super runs last
		// in every case.
		if ((requestCode == requestCodeEdit || requestCode == requestCodeDelete) && resultCode == RESULT_OK)
		{
			loadContacts(contactDao);
		}
		else if (requestCode == requestCodeForm && resultCode == RESULT_OK)
		{
			loadContacts(contactDao);
		}
		else if (requestCode == 4)
		{
			Utility.session.authorizeCallback(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		// super finishes the activity; closeAndFinish then also closes the database.
		super.onBackPressed();
		
		closeAndFinish();
	}
	ContactDao contactDao = null;
	ProgressDialog progressDialog;
	
	/**
	 * Shared click handler. Add and edit only show a fixed toast at the top of the screen, delete
	 * removes the tagged contact, and return closes the screen.
	 */
	public void onClick(View v)//onClick控制
    {
		Toast toast;
    	int viewId = v.getId();
    	
    	if (viewId == R.id.button_add_contact)
    	{
    		toast = Toast.makeText(this, "體驗版!", Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    		toast.show();
    	}
    	else if (viewId == R.id.buttonEdit)
    	{
    		toast = Toast.makeText(this, "體驗版!", Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    		toast.show();
    	}
    	else if (viewId == R.id.buttonDel)
    	{
    		// The delete button carries the ContactViewHolder that ContactButtonClickListener set
    		// as its tag. The popup is dismissed first, then the row id is read from that tag, and
    		// the list is reloaded after the delete.
    		popupWindow.dismiss();

    		ContactViewHolder holder = (ContactViewHolder) v.getTag();
    		
    		contactDao.delete(holder.contactId);
    		
    		loadContacts(contactDao);
    	}
    	else if (viewId == R.id.btn_return)
    	{
    		closeAndFinish();
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState)//進入
	{	
		// Logs disk and network access on the main thread, and ends the process on any leaked
		// SQLite cursor or database, which is why cursors here are closed promptly.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		        .detectDiskReads()
		        .detectDiskWrites()
		        .detectNetwork() 
		        .penaltyLog()
		        .build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		        .detectLeakedSqlLiteObjects()
		        .penaltyLog()
		        .penaltyDeath()
		        .build());
		
	      super.onCreate(savedInstanceState);
	      
	      try
	      {
	    	  // Window features must be requested before setContentView.
	    	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	  
		      setContentView(R.layout.activity_add_addresses);
		      
		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		      
		      contactList = ((ListView)findViewById(R.id.listContact));
		      contacts = new ArrayList();
		      contactList.setOnItemClickListener
		        (
		        	new ContactItemClickListener(this)
		        );
		      
		      // The DAO opened here stays open until closeAndFinish or onDestroy, and every later
		      // load and delete uses it.
		      contactDao = new ContactDao(this);
		      contactDao.open();
		      loadContacts(contactDao);
		      
		      handler = new Handler();
	      }
	      catch (Exception e)
	      {
	    	  e.printStackTrace();
	    	  
	    	  // If the layout or database setup fails, the Facebook setup below is skipped.
	    	  return;
	      }
	      
	      try
	      {
			Utility.asyncRunner = new com.facebook.android.AsyncFacebookRunner(Utility.session);
			//==================fb登入按鈕=================
			fbLoginButton = (LoginButton)findViewById(R.id.button_fb);
			FacebookSessionHelper.restoreSession(Utility.session, this);
			fbLoginButton.setOnClickListener(new ConnectClickListener(this));
			
			
			//==================續行fb交互動作=================
			FacebookHelper.clearLoginListeners();
			// The listeners are cleared just before this, so this activity's listener is the only
			// one registered.
			FacebookHelper.addLoginListener(new AddContactLoginListener(this));
	      }
	      catch (Exception e)
	      {
	    	  
	      }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Guards against a DAO that was never created because onCreate failed before opening it.
		if (contactDao != null && contactDao.isOpen())
			contactDao.close();
	}

	
	/**
	 * Set by ContactButtonClickListener each time a row's popup opens; null until then.
	 */
	PopupWindow popupWindow = null;
    
    public View.OnClickListener popupOpenListener = new ContactButtonClickListener(this);
	
	SessionListener fbCallback;      
	String[] fbPermissions = new String[] {
            "offline_access",
            "publish_stream",
            "user_photos",
            "photo_upload"
	};//facebook permissions

	View.OnClickListener noOpListener = new NoOpClickListener(this);
	View.OnClickListener dismissListener = new DismissPopupListener(this);
		  	
	/**
	 * Field initializers run before this body, including the three listeners that capture this
	 * activity; the body then creates the session listener.
	 */
	public AddContactActivity()
	{
		fbCallback = new SessionListener(this);
	}
}
