package com.telvaza.tech.hm.pigeon;

import android.app.AlertDialog;
import android.view.View;

final class PhotoPickClickListener implements View.OnClickListener
{
	final MainActivity activity;

	PhotoPickClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		// 建立選擇視窗
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(new String[] { "拍照", "圖庫" }, new PhotoSourceListener(this));
		// 顯示選擇視窗
		builder.create().show();
	}
}
