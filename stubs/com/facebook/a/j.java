// Stand-in for the Facebook SDK's Facebook error (shortened name com.facebook.a.j).
package com.facebook.a;

public class j extends Exception {
    public j(String message) {
        super(message);
    }
}
