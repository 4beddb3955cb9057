/*
 * A Button that carries a Facebook session and builds a LoginButtonListener in each of its three
 * constructors. On login, that listener saves the session field, so the field must be set first or
 * saveSession fails on null.
 */
package com.telvaza.tech.hm.pigeon.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {
    com.facebook.android.Facebook session;
    private LoginButtonListener listener;

    public LoginButton(Context context) {
        super(context);

        listener = new LoginButtonListener(this);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        listener = new LoginButtonListener(this);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        listener = new LoginButtonListener(this);
    }
}
