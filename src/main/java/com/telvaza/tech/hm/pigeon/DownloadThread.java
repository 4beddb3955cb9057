/*
 * Downloads, on a background thread, the file named by the updater's versionInfo map (keys url and
 * name) into the download folder of external storage. It reports through owner.handler: message 1
 * after each read with owner.progress updated, 2 at end of stream, and 3 if an exception escapes.
 * The progress dialog is dismissed in every case, and when storage is not mounted that dismissal
 * is all that happens.
 */
package com.telvaza.tech.hm.pigeon;

import android.os.Environment;

import com.dorravio.utility.MemoryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadThread extends Thread
{


    final AppUpdater owner;

    DownloadThread(AppUpdater updater)
    {
        super();
        owner = updater;
    }

    public final void run()
    {
		FileOutputStream fos = null;

		try {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 分段下載, 依記憶體狀況每次讀取256 或 32 Bytes
				int bufSize = MemoryUtils.getHeapUsageMb().doubleValue() > 9.0 ? 256 : 32;

				// The path is also stored in owner.saveDir; mkdir below creates only this last
				// folder if it is missing.
				String extPrivateDir = "" + Environment.getExternalStorageDirectory();
				extPrivateDir += "/download";
				owner.saveDir = extPrivateDir;

				// 準備URL 物件與連結

				URL url = new URL((String) owner.versionInfo.get("url"));
				HttpURLConnection uc = (HttpURLConnection) url.openConnection();

				// 設定逾時時間為30 秒
				uc.setReadTimeout(30000);

				// 開始連線
				uc.connect();

				// 取得檔案大小
				int fileSize = uc.getContentLength();

				// 建立檔案路徑與檔案名稱
				int bytesRead = 0;
				int byteCount = 0;
				InputStream is = uc.getInputStream();

				File dir = new File(owner.saveDir);
				if (!dir.exists()) {
					dir.mkdir();
				}

				String newPath = owner.saveDir + "/"
						+ (String) owner.versionInfo.get("name");

				File saveFile = new File(newPath);
				// Comparing canonical paths rejects a name that resolves outside the download
				// folder, such as one containing ../; the IOException reaches the catch and sends
				// message 3.
				if (!saveFile.getCanonicalPath().startsWith(
						dir.getCanonicalPath() + File.separator)) {
					uc.disconnect();
					throw new IOException("Invalid file name: " + newPath);
				}
				// 建立檔案寫出物件
				fos = new FileOutputStream(saveFile);

				byte[] buf = new byte[bufSize];

				// 開始讀取
				while (true) {
					bytesRead = is.read(buf);

					byteCount += bytesRead;
					// Gives the percentage of Content-Length read so far, e.g. 25600 of 102400
					// bytes gives 25.
					owner.progress = (int) (((float) byteCount / fileSize) * 100f);
					owner.handler.sendEmptyMessage(1);

					// 讀取完畢
					if (bytesRead <= 0) {
						owner.handler.sendEmptyMessage(2);
						break;
					}
					// write to local
					fos.write(buf, 0, bytesRead);

					// 假如使用者已取消則中斷下載
					if (owner.cancelled) {
						break;
					}
				}
				// 結束連線
				uc.disconnect();
			}
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			owner.handler.sendEmptyMessage(3);
		} finally {
			// 確定檔案關閉

			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			owner.progressDialog.dismiss();
		}

	}
}
