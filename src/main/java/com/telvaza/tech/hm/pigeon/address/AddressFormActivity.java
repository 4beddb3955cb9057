/*
 * Lets the user create one address contact or edit an existing one. onCreate reads the contact id
 * from the launching intent, using -1 when there are no extras, opens a ContactDao and, for an
 * existing id, fills the form from the stored row. On OK, onClick checks the required fields and
 * the email format. It then updates the row for an existing id or saves a new one, sets RESULT_OK,
 * and closes the DAO before finishing.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.contacts.Contact;
import com.telvaza.tech.hm.pigeon.contacts.ContactDao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressFormActivity extends Activity
{
	/**
	 * -1 means a new contact; any other value is the row to edit.
	 */
	private long contactId = 0;
	private ContactDao contactDao = null;
	
	/**
	 * Every exit that goes through here closes the DAO that onCreate opened.
	 */
	private void closeAndFinish()
    {
		contactDao.close();
		
        finish();
    }

	private void showToast(String showingWords)
	{
		Toast toast = Toast.makeText(this, showingWords, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	/**
	 * Reads all nine text fields into a new Contact. fbId and fbData keep their empty defaults, so
	 * hasFbId reports a contact saved from this form as non-Facebook.
	 */
	private Contact buildContactFromForm()
	{
		Contact cInfo = new Contact();
		
		cInfo.lastName = ((EditText)findViewById(R.id.editTextSurname)).getText().toString();
		cInfo.firstName = ((EditText)findViewById(R.id.editTextName)).getText().toString();
		cInfo.address1 = ((EditText)findViewById(R.id.editTextAddress1)).getText().toString();
		cInfo.address2 = ((EditText)findViewById(R.id.editTextAddress2)).getText().toString();
		cInfo.town = ((EditText)findViewById(R.id.editTextCityTown)).getText().toString();
		cInfo.state = ((EditText)findViewById(R.id.editTextState)).getText().toString();
		cInfo.zipcode = ((EditText)findViewById(R.id.editTextZipcode)).getText().toString();
		cInfo.country = ((EditText)findViewById(R.id.editTextCountry)).getText().toString();
		cInfo.email = ((EditText)findViewById(R.id.editTextEMail)).getText().toString();

		return cInfo;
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
    	
    	if (viewId == R.id.button_ok)
    	{
    		// This Contact carries only the three fields being checked. The one actually stored is
    		// rebuilt by buildContactFromForm.
    		Contact cInfo = new Contact();
    		
    		cInfo.lastName = ((EditText)findViewById(R.id.editTextName)).getText().toString();
    		cInfo.address1 = ((EditText)findViewById(R.id.editTextAddress1)).getText().toString();
    		cInfo.email = ((EditText)findViewById(R.id.editTextEMail)).getText().toString();
    		
    		// Checks run in order and only the first failure is shown; nothing is saved and the
    		// form stays open.
    		if (cInfo.lastName.isEmpty())
    		{
    			showToast("   姓名空白!   ");
    		}
    		else if (cInfo.address1.isEmpty())
    		{
    			showToast("   地址1空白!   ");
    		}
    		else if (cInfo.email.isEmpty())
    		{
    			showToast("   信箱空白!   ");
    		}
    		else if (!isValidEmail(cInfo.email))
    		{
    			showToast("   信箱格式有誤!   ");
    		}
    		else
    		{
    			//save data.
    			try
    			{
    				// Updates for an existing id and inserts otherwise. ContactDao.save may
    				// overwrite an existing row once the table is full.
    				if (contactId > -1)
    				{
    					contactDao.update(contactId, buildContactFromForm());
    				}
    				else
    				{
    					contactDao.save(buildContactFromForm());
    				}
    				
    				// If saving throws, the result stays at the default RESULT_CANCELED, but the
    				// form still closes.
    				setResult(RESULT_OK);
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    			
    			closeAndFinish();
    		}
    	}
    	else if (viewId == R.id.btn_return)
    	{
    		setResult(RESULT_CANCELED);
    		
    		closeAndFinish();
    	}
    }

	private Boolean isValidEmail(String email)
	{
		String expresssion = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		
		Pattern pattern = Pattern.compile(expresssion,Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		
		return matcher.matches();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	      super.onCreate(savedInstanceState);
	      // The title and fullscreen flags must be set before setContentView.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	      
	      setContentView(R.layout.activity_add_addresses_form);
	      
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      
	      Bundle extras = getIntent().getExtras();
	      if (extras != null)
	      {
	          contactId = extras.getLong("contact.id");
	      }
	      else
	      {
	    	  contactId = -1;
	      }
	      
	      contactDao = new ContactDao(this);
	      contactDao.open();

	      if (contactId > -1)
	      {
	    	  Cursor cursor = null;
	    	  try
	    	  {
		    	  cursor = contactDao.queryById(contactId);
			      Contact pc = new Contact();
			      // Relies on queryById having moved to the first row; an unknown id throws and
			      // leaves the form empty, and the cursor is closed below either way.
			      Contact.readFromCursor(cursor, pc);
			      
			      ((EditText)findViewById(R.id.editTextName)).setText(pc.firstName);
				  ((EditText)findViewById(R.id.editTextSurname)).setText(pc.lastName);
				  ((EditText)findViewById(R.id.editTextCountry)).setText(pc.country);
				  ((EditText)findViewById(R.id.editTextZipcode)).setText(pc.zipcode);
				  ((EditText)findViewById(R.id.editTextState)).setText(pc.state);
				  ((EditText)findViewById(R.id.editTextCityTown)).setText(pc.town);
				  ((EditText)findViewById(R.id.editTextAddress1)).setText(pc.address1);
				  ((EditText)findViewById(R.id.editTextAddress2)).setText(pc.address2);
				  ((EditText)findViewById(R.id.editTextEMail)).setText(pc.email);
	    	  }
	    	  catch (SQLException e)
	    	  {
	    		  e.printStackTrace();
	    	  }
	    	  catch (Exception e)
	    	  {
	    		  e.printStackTrace();
	    	  }
	    	  finally
	    	  {
	    		  if (cursor != null)
	    			  cursor.close();
	    	  }
	      }
	}
	
	
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    
	}
	
}
