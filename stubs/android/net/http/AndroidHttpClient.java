// Stand-in for Android's legacy android.net.http.AndroidHttpClient, which no registry serves:
// only the close() that facebook.Utility calls.
package android.net.http;

public final class AndroidHttpClient {
    /**
     * Frees nothing, unlike Android's, which releases the client's sockets.
     */
    public void close() {
    }
}
