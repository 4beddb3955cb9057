/*
 * Activity opened by tapping the service's notifications: it shows its layout, reads the extra
 * they attach, clears notification ids 11 and 10, and finishes at once.
 */
package com.dorravio.utility;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

public class Dummy extends Activity
{
	public void onCreate(Bundle bundle)
	{
	    super.onCreate(bundle);
	    setContentView(LayoutRes.LAYOUT_ID);
		
		NotificationManager notificationmanager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Intent intent1 = getIntent();
		Bundle bundle1 = intent1.getExtras();
		bundle1.getString("Downlad");
		
		notificationmanager.cancel(11);
		notificationmanager.cancel(10);
		finish();
	}
}
