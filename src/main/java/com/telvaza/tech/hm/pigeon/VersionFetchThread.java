package com.telvaza.tech.hm.pigeon;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class VersionFetchThread extends Thread
{
	final AppUpdater updater;

	VersionFetchThread(AppUpdater updater)
	{
		this.updater = updater;
	}

	public final void run()
	{
		try
		{
			HttpEntity entity = null;
			InputStream is = null;
			HttpClient client = new DefaultHttpClient();

			String url = System.getProperty("hmpigeon.update.url", "https://update.example/app_version.xml");

			StringBuffer sb = new StringBuffer(url);
			if (url.indexOf("http") != 0)
			{
				sb = new StringBuffer("https://....");
				sb.append(url);
			}
			HttpResponse response = client.execute(new HttpGet(sb.toString()));

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				entity = response.getEntity();
			}

			if (entity != null)
			{
				is = entity.getContent();
			}

			// 解析XML文件。
			try
			{
				this.updater.versionInfo = AppVersionParser.parseVersionInfo(is);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (is != null)
				{
					is.close();
				}
				this.updater.downloading = false;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			this.updater.downloading = false;
		}
	}
}
