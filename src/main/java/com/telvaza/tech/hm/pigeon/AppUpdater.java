package com.telvaza.tech.hm.pigeon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.ProgressBar;

import java.util.HashMap;

// 自动更新框架
public final class AppUpdater
{
	Context context;
	Handler handler;
	// 进度条
	ProgressBar progressBar;
	// 对话框
	Dialog progressDialog;

	// 是否正在下载
	volatile boolean downloading;
	// 忽略任何下载
	boolean cancelled = false;

	// 下载进度
	int progress;

	HashMap versionInfo;

	String saveDir;

	// 获取服务器信息的线程
	VersionFetchThread fetchThread;

	public AppUpdater(Context context)
	{
		this.context = context;

		// 当下载线程发送消息到handler默认方法使用消息更新进度： 消息对象不为空和整型匹配，然后更新用户信息持有的进度值
		this.handler = new UpdateHandler(this);
	}

	private static int getVersionCode(Context context)
	{
		int versionCode = 0;
		try
		{
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	public final void checkForUpdate()
	{
		// 获取当前软件版本号
		try
		{
			int versionCode = AppUpdater.getVersionCode(this.context);

			if (this.fetchThread == null)
			{
				this.downloading = true;
				// 获取服务器信息
				this.fetchThread = new VersionFetchThread(this);
				this.fetchThread.start();
			}

			// 服务器信息未到时，500毫秒后由handler再检查，不阻塞UI线程
			if (this.downloading)
			{
				this.handler.sendEmptyMessageDelayed(4, 500);
				return;
			}

			// 检查更新
			boolean shouldUpdate = false;
			if (this.versionInfo != null)
			{
				if (Integer.valueOf((String)this.versionInfo.get("version")) > versionCode)
				{
					shouldUpdate = true;
				}
			}

			if (shouldUpdate)
			{
				String info = "軟件有新版本，是否更新？" + "\n" + (String)this.versionInfo.get("desc");

				Dialog confirmUpdateDialog = new AlertDialog.Builder(this.context).setTitle("軟件更新").setMessage(info).setPositiveButton("立即更新", new UpdateConfirmListener(this)).setNegativeButton("稍後再說", new UpdateDismissListener(this)).create();

				confirmUpdateDialog.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
