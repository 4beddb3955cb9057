// Stand-in for the Facebook SDK's request runner, com.facebook.android.AsyncFacebookRunner. It
// answers from Graph, the stand-in's in-memory graph, on the caller's thread.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    public interface RequestListener {
        void onComplete(String response);
        void onFacebookError(FacebookError error);
        void onFileNotFoundException(FileNotFoundException error);
        void onIOException(IOException error);
        void onMalformedURLException(MalformedURLException error);
    }

    private final Facebook session;

    public AsyncFacebookRunner(Facebook session) {
        this.session = session;
    }

    public void request(String graphPath, Bundle params, String httpMethod, RequestListener listener) {
        if (!session.isSessionValid()) {
            listener.onFacebookError(new FacebookError("No valid access token"));
            return;
        }
        try {
            listener.onComplete(Graph.request(graphPath, params, httpMethod));
        } catch (FacebookError error) {
            listener.onFacebookError(error);
        }
    }

    /** Drops the session's token. */
    public void logout(Context context, RequestListener listener) {
        // Always succeeds, unlike Facebook's, which asks the server on another thread.
        session.setTokenFromCache(null, 0, 0);
        listener.onComplete("true");
    }
}
