/*
 * Watches a mail inbox for a reply that carries a pickup code for a sent file, and shows that code
 * as a notification. onStart takes the file name and optional account details from its intent,
 * connects to IMAP over SSL, opens INBOX read-only and schedules polling with PollTask. Each poll
 * calls findPickupCode, which turns the newest message into text with extractText and reads span
 * values after two labels. A found code, a mail error or a timeout posts notification 11, cancels
 * the scheduler and stops the service. fileName, folder and the static counter are shared with the
 * timer thread.
 */
package com.dorravio.utility;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class IBonService extends Service
{
  public final String logTag = "HelloTwoDService_TAG";
  public Timer timer;
  
  /** Mail connection */
  private Store store;
  private Folder folder;
  
  String title;
  String fileName;
  /**
   * Shared poll count: each PollTask constructor sets it to 0, each run adds 1, and a value above
   * 120 ends polling with an error.
   */
  static int counter = 0;
  
  private String mailAccount = "account@mail.example";
  private String mailPassword = "YOUR_MAIL_PASSWORD";

  /** Scheduler variables */
  private TimerTask pollTask = new PollTask(this, "abab");
  /**
   * Once cancelled, a java.util.Timer rejects new tasks with IllegalStateException, which
   * onStart's catch reports as an error.
   */
  private Timer scheduler = new Timer();
  
  /** Extract text from e-mail */
  private static String extractText(Context context, Part p, String email)
  {
      // Returns the message text by MIME type. Plain and HTML parts are taken as they are.
      // Alternative content gives its second part, or its first if there is only one. Related or
      // other multipart content gives its first part, and embedded messages are read recursively.
      // Any exception is logged, posts the error notification and returns a fixed error text. The
      // catch casts context to IBonService, so another Context fails there.
      StringBuffer sbText = new StringBuffer();

      try
      {
          sbText.append(new String());
          if (p.isMimeType("text/plain"))
          {
              sbText.append(p.getContent());
          }
          else if (p.isMimeType("text/html"))
          {
              sbText.append(p.getContent());
          }
          else if (p.isMimeType("multipart/*"))
          {

              if (p.isMimeType("multipart/alternative"))
              {
                  Multipart mp = (Multipart) p.getContent();
                  int count = mp.getCount();
                  // Two or more alternatives pick index 1; a single one picks index 0.
                  Part lastBp = mp.getBodyPart( ((count > 1) ? 1 : 0) );
                  Object bpText = lastBp.getContent();
                              
                  sbText.append( bpText );
              }
              else if (p.isMimeType("multipart/related"))
              {
                      Multipart mp = (Multipart) p.getContent();
                      String bpText = extractText(context ,mp.getBodyPart(0), email);

                      int count = mp.getCount();
                      for (int i = 1; ((count > 1) && (i < count)); i++)
                      {
                          Part bp = mp.getBodyPart(i);
                          MimeUtility.decodeText(bp.getFileName());
                          String strCid = null;
                              
                          String s2[] = bp.getHeader("Content-ID");
                          if (s2 != null && s2.length > 0)
                          {
                              strCid = s2[0];
                              strCid = strCid.replaceAll("<", "");
                              strCid = strCid.replaceAll(">", "");
                          }
                      }
                              
                      // Only the first part's text is returned for related content.
                      sbText.append(bpText);
              }
              else {
                  Multipart mp = (Multipart) p.getContent();
                  String bpText = extractText(context, mp.getBodyPart(0), email);
                  sbText.append(bpText);
              }
          }
          else if (p.isMimeType("message/rfc822"))
          {
              String s = extractText(context, (Message) p.getContent(), email);
              sbText.append(s);
          }
          else {
              Object o = p.getContent();
              if (o instanceof String)
              {
                  sbText.append((String) o);
              }
              else
              {
                  // Content that is neither a String nor a Multipart makes this cast throw, which
                  // lands in the catch below.
                  return extractText(context , ((Multipart)o).getBodyPart(0), email);
              }
          }
      }
      catch (Exception e)
      {
    	  logVersionError(context, e.getMessage() + "; IBonService::iBonDetect");
    	  ((IBonService)context).notifyError ("iBon 伺服器錯誤，請重新列印。 ");
          return "解析正文錯誤!";
      }

      return sbText.toString();
  }

  /**
   * The version code stays 0 if the package lookup fails; the formatted message is logged.
   */
  public static void logVersionError(Context context, String message)
  {
	  int versionCode = 0;
      try 
      {
       PackageManager manager = context.getPackageManager();
       PackageInfo info = manager.getPackageInfo(
    		   context.getPackageName(), 0);
       versionCode = info.versionCode;
      } 
      catch (Exception e) 
      {
      }
      
      String fullMessage = String.format("version:%d, iBon 上傳失敗: %s",
    		  versionCode, message);
      Log.e("IBonService", fullMessage);
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public void onCreate()
  {
    super.onCreate();
    Log.d(logTag, "onCreate");
   
    timer = new Timer(true);
    fileName = null;
  }

  public void onDestroy()
  {
    Log.d(logTag, "onDestroy");
    
    // Stops further polls. The store is still null if onStart never connected, and that failure is
    // ignored.
    scheduler.cancel();
    
    try
    {
    	store.close();
    }
    catch (Exception e) {}
 
  }

  public static void reset()
  {
  }

  public void onStart(Intent intent, int startId)
  {
      // Without extras the service neither connects nor polls.
      Bundle extras = intent.getExtras();
      if (extras != null)
      {
	      fileName = extras.getString("filename");
	      title = extras.getString("title");
	      
	      String accountName = extras.getString("to.mail.account");
	      // A missing or empty extra keeps the built-in account or password.
	      if (accountName != null && accountName.isEmpty() == false)
	    	  mailAccount = accountName;
	      
	      String accountPass = extras.getString("to.mail.password");
	      if (accountPass != null && accountPass.isEmpty() == false)
	    	  mailPassword = accountPass;
	      
	      try
	      {
	    	// A restart drops the previous connection so the new credentials take effect.
	    	if (store != null)
	    		store.close();
	    	
			// IMAP over SSL
			Properties props = new Properties();
			// The IMAP socket is SSL on port 993, with no fallback to a plain socket.
			props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.imap.socketFactory.fallback", "false");
			props.setProperty("mail.imap.socketFactory.port", "993");
	        
			Session session = Session.getInstance(props);
						
			store = session.getStore("imap"); 
            // Port -1 asks for the protocol's default port.
            store.connect(System.getProperty("hmpigeon.imap.host", "imap.gmail.com") , -1 , mailAccount , mailPassword);
		    folder = store.getFolder("INBOX");
		    folder.open(Folder.READ_ONLY);
		    
            // The first poll runs 3 s after start, then one every 20 s. With the counter limit of
            // 120 in PollTask, the 122nd poll, about 40 minutes in, reports a timeout.
            scheduler.schedule(new PollTask(this, "AA"), 3000, 1000 * 20);
	      }
	      catch (Exception e)
	      {
	    	  // A failure to connect, open the inbox or schedule is logged and ends the service
	    	  // through notifyError.
	    	  logVersionError(this, e.getMessage() + "; IBonService::onStart");
	    	  notifyError ("iBon 伺服器錯誤，請重新列印。 ");
	      }
      }
  }
    
  /**
   * Posts notification 11, whose tap opens Dummy, which clears it; then cancels polling and stops
   * the service. Returns true only when every step ran without an exception. The pickup-code
   * notification uses the same id, so each replaces the other.
   */
  public final boolean notifyError(String errorText)
  {
    boolean flag = false;
    try
    {
    	NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	Notification notification = new Notification(NotificationIcon.ICON_ID, "iBon 伺服器錯誤", System.currentTimeMillis());
    	
    	Intent resultIntent = new Intent(this, Dummy.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("Downlad", "1");
    	resultIntent.putExtras(bundle);
    	
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
    	// extras.
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
    	notification.setLatestEventInfo(this, errorText, "", pendingIntent);
    	notificationManager.notify(11, notification);
    	scheduler.cancel();
        stopService(new Intent(this, IBonService.class));
        flag = true;
    }
    catch (Exception exception) {}
    return flag;
  }
  
  /**
   * Same steps as notifyError, with the code as the notification's text; PollTask then calls
   * reset.
   */
  public final boolean notifyPickupCode(String pinNumber)
  {
	boolean flag = false;
	try
	{
	    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    Notification notification = new Notification(NotificationIcon.ICON_ID, "iBon 取件號碼", System.currentTimeMillis());
	    
	    Intent resultIntent = new Intent(this, Dummy.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("Downlad", "1");
	    resultIntent.putExtras(bundle);
	    
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    notification.setLatestEventInfo(this, "iBon 取件號碼: ", pinNumber, pendingIntent);
	    notificationManager.notify(11, notification);
	    scheduler.cancel();
	    stopService(new Intent(this, IBonService.class));
	    flag = true;
	}
	catch (Exception exception) {}
	return flag;
  }
  
  /* Retrieve pick-up code from e-mail */
  final String findPickupCode(final String fname)
  {
	// Returns the code from the newest message only, or "" to keep polling. The code is kept only
	// when the text after the first label contains fname, so "a.pdf" matches "data.pdf".
	String pinNumber = "";
	
	try
	{
	     Message[] messages = folder.getMessages();
	     // An empty folder makes index -1 throw here; the catch below then gives no code yet.
	     messages[messages.length-1].getSubject();
	     messages[messages.length-1].getFrom();
	
	     // HTML parts keep their tags, which the span search below depends on.
	     String messageText = extractText(this, messages[messages.length-1], mailAccount);
	     
	     String check = "是否為可列印檔案";
	     
	     int bodyPosition = 0;
	     int st = 0;
	     int en = 0;
	     
	     // Values are read from the text of the first span tag after each label; a missing tag
	     // makes substring throw, and the catch below then gives no code yet.
	     bodyPosition = messageText.indexOf(check, st);
	     // If the first label is absent, indexOf gives -1, which this search treats as 0, so the
	     // first span in the whole message is read.
	     st = messageText.indexOf("<span", bodyPosition);
	     st = messageText.indexOf(">", st);
	     en = messageText.indexOf("<", st);
	     
	     // Example: after the label, "<span class=v>doc.pdf</span>" puts st on the '>' ending the
	     // opening tag and en on the '<' of "</span>", so the substring is "doc.pdf".
	     String title = messageText.substring(st+1, en);
	     
	     check = "取件號碼";
	     bodyPosition = messageText.indexOf(check);
	     // A reply without the label is an unsupported file: the error is shown and no code read.
	     if (bodyPosition < 0)
	     {
	    	logVersionError(this, "IBonService::iBonDetect 不支援的檔案格式");
	     	notifyError ("iBon 伺服器錯誤，請重新列印。 ");
	     	return "";
	     }

	     st = messageText.indexOf("<span", bodyPosition);
	     st = messageText.indexOf(">", st);
	     en = messageText.indexOf("<", st);
            
	     pinNumber = messageText.substring(st + 1, en);
       
	     // A reply for a different file gives "", so polling goes on.
	     if (title.contains(fname) == false)
	     {
	    	 pinNumber = "";
	     }
	}
	catch (MessagingException ex)
	{
	    // A mail failure ends the service with the error notification and returns the empty code.
	    logVersionError(this, ex.getMessage() + "; IBonService::iBonDetect");
	    this.notifyError("iBon 伺服器錯誤，請重新列印。 ");
	}
	catch (IndexOutOfBoundsException ex)
	{
	    // No message yet, or the newest is not a reply: no code yet, so polling goes on.
	    return "";
	}
	
	return pinNumber;
  }
  
}
