/*
 * Holds process-wide static state shared by the Facebook code: the session, request runner, image
 * loader, token, user id and an HTTP client. It also downloads a bitmap from a URL. downloadBitmap
 * opens the URL, decodes the response through FullSkipInputStream, and returns null after printing
 * the trace on any failure. It blocks, which is why ImageDownloadTask calls it from
 * doInBackground.
 */
package com.telvaza.tech.hm.pigeon.facebook;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class Utility extends Application {
    public static com.facebook.android.Facebook session;
    public static com.facebook.android.AsyncFacebookRunner asyncRunner;
    public static ImageLoader imageLoader;
    public static String accessToken;
    public static String userId = null;
    public static AndroidHttpClient httpClient = null;
    public static Hashtable imageCache = new Hashtable();

    private static int imageSize = 720;

    public static Bitmap downloadBitmap(String url) {
        InputStream stream = null;
        FullSkipInputStream fullSkipStream = null;
        BufferedInputStream bufferedStream = null;
        Bitmap bitmap = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            stream = connection.getInputStream();
            bufferedStream = new BufferedInputStream(stream);
            fullSkipStream = new FullSkipInputStream(stream);
            bitmap = BitmapFactory.decodeStream(fullSkipStream);
            bufferedStream.close();
            stream.close();
        }
        catch (Exception e) {
            // Any exception, such as a malformed URL or a connection failure, leaves bitmap null.
            // decodeStream also returns null for data it cannot decode, so callers must handle a
            // null result.
            e.printStackTrace();
        }
        finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
        return bitmap;
    }
}
