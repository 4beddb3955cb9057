// Stand-in for the Facebook SDK's request runner (shortened name com.facebook.a.a_2). It answers
// from Graph, the stand-in's in-memory graph, on the caller's thread.
package com.facebook.a;

import android.content.Context;
import android.os.Bundle;

public class a_2 {
    private final f session;

    public a_2(f session) {
        this.session = session;
    }

    public void a(String graphPath, Bundle params, String httpMethod, d listener) {
        if (!session.b()) {
            listener.a(new j("No valid access token"));
            return;
        }
        try {
            listener.a(Graph.request(graphPath, params, httpMethod));
        } catch (j error) {
            listener.a(error);
        }
    }

    /** The logout: drops the session's token. */
    public void a(Context context, d listener) {
        session.a(null, 0, 0);
        listener.a("true");
    }
}
