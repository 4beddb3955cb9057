package com.telvaza.tech.hm.pigeon;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

// 自动更新框架
final class UpdateHandler extends Handler
{
	final AppUpdater updater;

	UpdateHandler(AppUpdater updater)
	{
		this.updater = updater;
	}

	public final void handleMessage(Message msg)
	{
		// 对应消息类型
		switch (msg.what)
		{
			case 1:
			{
				// 实时更新进度
				this.updater.progressBar.setProgress(this.updater.progress);
				break;
			}
			case 2:
			{
				// 下载完成
				// 安装文件
				File installFile = new File(this.updater.saveDir, (String)this.updater.versionInfo.get("name"));
				if (installFile.exists())
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + installFile.toString()), "application/vnd.android.package-archive");

					// 跳转到新版本的安装界面
					this.updater.context.startActivity(intent);
				}
				break;
			}
			case 3:
			{ // 更新失败
				Toast.makeText(this.updater.context, "更新失敗！", Toast.LENGTH_LONG).show();
				break;
			}
			case 4:
			{
				// 再检查服务器信息是否已取得
				this.updater.checkForUpdate();
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
