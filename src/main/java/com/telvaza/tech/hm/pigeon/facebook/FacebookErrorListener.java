package com.telvaza.tech.hm.pigeon.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Logs each error type under the "Facebook" tag. These methods are final, so subclasses implement
 * only the success method onComplete(String).
 */
public abstract class FacebookErrorListener implements AsyncFacebookRunner.RequestListener {
    /**
     * Nothing here calls back into the subclass, so work a subclass does in onComplete, such as
     * dismissing a progress dialog, does not happen when a request fails. The error is only logged
     * and its stack trace printed.
     */
    @Override
    public final void onFacebookError(FacebookError error) {
        // getMessage may return null; String.valueOf logs that as the text "null".
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void onFileNotFoundException(FileNotFoundException error) {
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void onIOException(IOException error) {
        // Network failures land here and are handled exactly like the other three error types:
        // logged, never retried.
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void onMalformedURLException(MalformedURLException error) {
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }
}
