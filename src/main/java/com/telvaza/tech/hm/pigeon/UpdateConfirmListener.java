package com.telvaza.tech.hm.pigeon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

final class UpdateConfirmListener implements DialogInterface.OnClickListener
{
	final AppUpdater updater;

	UpdateConfirmListener(AppUpdater updater)
	{
		this.updater = updater;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss(); // 消除对话框
		// 显示进度对话框
		AlertDialog.Builder downBuilder = new AlertDialog.Builder(this.updater.context);
		downBuilder.setTitle("正在更新");
		View loadingView = LayoutInflater.from(this.updater.context).inflate(R.layout.update_progress, null);

		// 获取进度条
		this.updater.progressBar = (ProgressBar)loadingView.findViewById(R.id.update_notification_progressbar);

		this.updater.progressDialog = downBuilder.setView(loadingView).setNegativeButton("取消更新", new DismissClickListener(this.updater)).create();
		this.updater.progressDialog.setCanceledOnTouchOutside(false);
		this.updater.progressDialog.show();
		// 使用子线程下载新版本软件
		DownloadThread thread = new DownloadThread(this.updater);

		thread.start();
	}
}
