package com.telvaza.tech.hm.pigeon.facebook;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Logs each error type under the "Facebook" tag. These methods are final, so subclasses implement
 * only the success method a(String).
 */
public abstract class FacebookErrorListener implements com.facebook.a.d {
    @Override
    public final void a(com.facebook.a.j error) {
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void a(FileNotFoundException error) {
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void a(IOException error) {
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void a(MalformedURLException error) {
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }
}
