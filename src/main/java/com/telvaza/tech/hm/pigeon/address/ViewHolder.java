/*
 * Caches one friend row's checkbox, picture and name views; it is stored as the row's tag, so
 * FriendsAdapter skips findViewById when a row is reused.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    CheckBox checkBox;
    ImageView profilePic;
    TextView nameView;
    final FriendsListActivity activity;

    ViewHolder(FriendsListActivity activity) {
        this.activity = activity;
    }
}
