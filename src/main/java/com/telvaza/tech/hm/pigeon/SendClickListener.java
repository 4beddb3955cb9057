package com.telvaza.tech.hm.pigeon;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.dorravio.utility.IBonService;

final class SendClickListener implements View.OnClickListener
{
	final SendActivity activity;

	SendClickListener(SendActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		if (this.activity.sendByEmail(Environment.getExternalStorageDirectory() + "/11.txt"))
		{
			Intent intent = new Intent(this.activity, IBonService.class);
			intent.putExtra("filename", "11.txt");
			intent.putExtra("title", "title");
			intent.putExtra("to.mail.account", "sender@mail.example");// 寄件者帳號
			intent.putExtra("to.mail.password", "PASSWORD_PLACEHOLDER");
			this.activity.startService(intent);
		}
	}
}
