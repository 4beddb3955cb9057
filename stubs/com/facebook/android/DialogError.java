// Stand-in for the Facebook SDK's sign-in dialog error, com.facebook.android.DialogError.
package com.facebook.android;

public class DialogError extends Exception {
    /**
     * The SDK's constructor also takes an error code and the failing URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
