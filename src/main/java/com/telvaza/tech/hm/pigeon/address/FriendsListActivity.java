/*
 * Shows the user's Facebook friends who are not yet stored as contacts, and saves the ones the
 * user checks. onCreate parses the friends JSON passed in the intent, opens a ContactDao, filters
 * out friends already stored, and gives the list to FriendsAdapter. onItemClick toggles a row's
 * checkbox and records it in the adapter's checked map. OK then saves each checked friend and
 * returns RESULT_OK. Both onCreate and onClick use the static friendsJson, so its order must match
 * the list positions.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.contacts.Contact;
import com.telvaza.tech.hm.pigeon.contacts.ContactDao;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListActivity extends Activity implements AdapterView.OnItemClickListener
{
	protected ListView friendsList;
	private FriendsAdapter adapter = null;
	private ContactDao contactDao = null;
	
	/**
	 * Holds the filtered friends array; onClick indexes it by list position.
	 */
	protected static JSONArray friendsJson;
	public HashMap checkedStates;
	private Handler handler;
	protected String requestMethod;
	
	// drops friends that are already stored as contacts
	private static JSONArray filterNewFriends(ContactDao dao, JSONArray srcFriendsJson)
	{
		// Collects the fbId of each stored contact, then keeps only source entries whose "id" is
		// not among them. For example, friends with ids 1, 2 and 3 plus a stored contact with fbId
		// 2 give ids 1 and 3. A closed DAO returns the source unchanged, and a JSON error returns
		// the friends kept so far.
		HashMap<String, String> dstHashMap = new HashMap<String, String>();

		if (dao.isOpen())
		{
			Cursor cursor = dao.queryAll();
			
			if (cursor != null)
			{
				try
				{
					cursor.moveToFirst();
					Contact pc = new Contact();
					
					while(cursor.isAfterLast() == false)
					{
						Contact.readFromCursor(cursor, pc);
						
						if(pc.hasFbId())
						{
							dstHashMap.put(pc.fbId, pc.fbData);
						}

						cursor.moveToNext();
					}
					
					// The cursor is closed on both paths so that StrictMode's leak check does not
					// end the process.
					cursor.close();
				}
				catch (Exception e)
				{
					cursor.close();
					e.printStackTrace();
				}
			}
			
			JSONArray newFriendArray = new JSONArray();
			
			try
			{
				for (int i = 0; i < srcFriendsJson.length(); i++)
				{
					String fbId = srcFriendsJson.getJSONObject(i).getString("id");
					
					if (!dstHashMap.containsKey(fbId))
					{
						newFriendArray.put(srcFriendsJson.getJSONObject(i));
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			srcFriendsJson = newFriendArray;
		}
		
		return srcFriendsJson;
	}
	
	private void closeAndFinish()
    {
    	// contactDao is null when the friends reply could not be read
    	if (contactDao != null)
    		contactDao.close();

        finish();
    }
	
	/**
	 * Posts to the handler made in onCreate, so the toast is shown on the main thread.
	 */
	private void showError(final String errorWords)
	{
		handler.post(new ToastRunnable(this, errorWords));
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		closeAndFinish();
	}
	
	public void onClick(View v)//《控制》
    {
    	int viewId = v.getId();

    	if (viewId == R.id.buttonOk)
    	{
    		HashMap checkedStatesMap = adapter.getCheckedStates();
    		JSONArray friendsArray = FriendsListActivity.friendsJson;
    		
    		// Indexes are list positions, so they must match friendsJson after filtering. The
    		// adapter puts every position in the map, unchecked until the user taps it.
    		for (int i = 0; i < checkedStatesMap.size(); ++i)
    		{
    			// The map holds Boolean values keyed by Integer position, so get(i) with an int
    			// autoboxes to the same key.
    			if ((Boolean)checkedStatesMap.get(i))
    			{
    				try
    				{
    					// Each checked friend becomes a contact holding the friend's id, raw JSON
    					// and name, with the name going into lastName and the address fields left
    					// empty. A friend whose JSON lacks id or name is skipped with a printed
    					// error.
    					Contact pc = new Contact();

    		    		String dataString = friendsArray.getJSONObject(i).toString();
    		    		String idString = friendsArray.getJSONObject(i).getString("id");
    		    		String nameString = friendsArray.getJSONObject(i).getString("name");
    		    		
    		    		pc.fbId = idString;
    		    		pc.fbData = dataString;
    		    		pc.lastName = nameString;
    		    		
    					// save may overwrite the last stored row once the table holds 50 contacts.
    					contactDao.save(pc);
    				}
    				catch (JSONException e)
    				{
    					e.printStackTrace();
    				}
    				
    			}
    		}
    		
    		new Intent();
    		setResult(RESULT_OK, null);
    		
    		closeAndFinish();
    	}
    	
    	else if (viewId == R.id.buttonClose)
    	{
    		closeAndFinish();
    	}
    	else if (viewId == R.id.btn_return)
    	{
    		closeAndFinish();
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	      // Same StrictMode setup as AddContactActivity: main-thread disk and network access is
	      // logged, and leaked SQLite objects end the process.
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
	      
	      // Window features are requested before super.onCreate and setContentView.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	      super.onCreate(savedInstanceState);
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      
	      handler = new Handler();
	      
	      setContentView(R.layout.activity_friends_list);

	      Intent intent = getIntent();
	      Bundle extras = intent.getExtras();
	      // The launching intent must carry both extras. With "graph", the response is an object
	      // whose "data" array holds the friends; otherwise the response itself is the array.
	      String httpResponse = extras.getString("fb.friend.list");
	      requestMethod = extras.getString("METHOD");
	      JSONArray jArray = null;
	      
	      try
	      {
	    	  if (requestMethod.equals("graph"))
	    	  {
	    		  jArray = new JSONObject(httpResponse).getJSONArray("data");
	    	  }
	    	  else
	    	  {
	    		  jArray = new JSONArray(httpResponse);
	    	  }
	    	  
		      friendsJson = jArray;
	      }
	      catch (JSONException e)
	      {
	    	  // On bad JSON the database is never opened, so the screen ends with finish, not closeAndFinish.
	    	  showError("Error: " + e.getMessage());
	    	  finish();
	    	  return;
	      }
	      
	      contactDao = new ContactDao(this); 
	      contactDao.open();
	      
	      try
	      {
	          // Filtering before the adapter is built keeps list positions and friendsJson indexes
	          // in line.
	          checkedStates = new HashMap();
	          
	          jArray = filterNewFriends(contactDao, jArray);
	          friendsJson = jArray;

	          requestMethod = "graph";
	          
	          friendsList = ((ListView)findViewById(R.id.listFriend));
	          friendsList.setOnItemClickListener(this);
	          adapter = new FriendsAdapter(this, this);
	          friendsList.setAdapter(adapter);
	      }
	      catch (Exception e)
	      {
	    	  e.printStackTrace();
	      }
	}

	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    // Skips closing when the DAO was never opened, as on the bad-JSON path.
	    if (contactDao != null && contactDao.isOpen())
	    	contactDao.close();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		try
		{
			// The row view's tag is its ViewHolder. The checkbox is toggled by hand and its new
			// state is stored under the row position, which onClick later reads; any failure is
			// shown as a toast.
			ViewHolder holder = (ViewHolder)view.getTag();
			
			holder.checkBox.toggle();
			
			((FriendsAdapter)friendsList.getAdapter()).getCheckedStates().put(position, holder.checkBox.isChecked());
		}
		catch (Exception e)
		{
			showError("Error: " + e.getMessage());
		}
	}
}
