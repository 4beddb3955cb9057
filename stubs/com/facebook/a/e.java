// Stand-in for the Facebook SDK's sign-in dialog error (shortened name com.facebook.a.e).
package com.facebook.a;

public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
