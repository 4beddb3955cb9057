/*
 * Holds a message text and a selected contact id for the whole application, reachable from any
 * activity; contactId stays -1 until a contact is set.
 */
package com.telvaza.tech.hm.pigeon;

import android.app.Application;

import com.telvaza.tech.hm.pigeon.contacts.Contact;

public class HMPigeonApp extends Application {

  private int launchCount = 0;

  private Contact dataStore  = new Contact();
  private String message = "";
  private long contactId = -1;
  
  public final void setMessage(String message) {
	  this.message = message;
  }
  
  public final String getMessage() {
	  return message;
  }
  
  public final void setContactId(long contactId) {
	  this.contactId = contactId;
  }
  
  public final long getContactId() {
	  return contactId;
  }
}
