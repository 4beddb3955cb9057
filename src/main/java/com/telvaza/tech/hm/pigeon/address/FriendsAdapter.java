/*
 * Feeds a list from the static FriendsListActivity.friendsJson array, one row per friend with a
 * picture, a name and a checkbox whose state lives in checkedStates by position. The constructor
 * registers itself with the shared Utility.imageLoader, which resets the loader's pending work.
 * The loader fetches pictures in the background and calls notifyDataSetChanged as each arrives, so
 * getView runs again and now gets the cached bitmap. Which JSON fields hold the id and picture
 * depends on activity.requestMethod.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.facebook.ImageLoader;
import com.telvaza.tech.hm.pigeon.facebook.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class FriendsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Maps Integer position to Boolean; getView unboxes the value, so every position below
     * getCount() needs an entry.
     */
    public HashMap checkedStates;
    final FriendsListActivity activity;
    FriendsListActivity host;

    public FriendsAdapter(FriendsListActivity activity, FriendsListActivity host) {
        this.activity = activity;
        this.host = host;

        if (Utility.imageLoader == null) {
            Utility.imageLoader = new ImageLoader();
        }

        Utility.imageLoader.setAdapter(this);

        inflater = LayoutInflater.from(host.getBaseContext());
        checkedStates = new HashMap();
        // resetCheckedStates replaces the map created just above, and it needs friendsJson to be
        // non-null before construction.
        resetCheckedStates();
    }

    private void resetCheckedStates() {
        checkedStates = new HashMap();

        // Example: three friends give {0=false, 1=false, 2=false}; positions added to friendsJson
        // afterwards have no entry, and unboxing in getView then throws NullPointerException.
        for (int i = 0; i < FriendsListActivity.friendsJson.length(); i++) {
            checkedStates.put(i, false);
        }
    }

    public HashMap getCheckedStates() {
        return checkedStates;
    }

    @Override
    public int getCount() {
        return FriendsListActivity.friendsJson.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json_data = null;

        try {
            json_data = FriendsListActivity.friendsJson.getJSONObject(position);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_facebook_contact, null);

            viewHolder = new ViewHolder(activity);
            viewHolder.profilePic = (ImageView) convertView.findViewById(R.id.profile_pic);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(viewHolder);
        }
        else {
            // A recycled row keeps its ViewHolder, so every view below is overwritten to avoid
            // showing the previous friend's data.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.checkBox.setChecked((Boolean) checkedStates.get(position));

        try {
            // "graph" rows carry "id" and "picture"; any other method uses "uid" and "pic_square".
            // loadBitmap returns null until the download lands, so the picture starts blank.
            if (activity.requestMethod.equals("graph")) {
                viewHolder.profilePic.setImageBitmap(Utility.imageLoader.loadBitmap(json_data.getString("id"), json_data.getString("picture")));
            }
            else {
                viewHolder.profilePic.setImageBitmap(Utility.imageLoader.loadBitmap(json_data.getString("uid"), json_data.getString("pic_square")));
            }
        }
        catch (JSONException e) {
            // A missing field clears the picture instead of leaving the recycled row's image.
            viewHolder.profilePic.setImageBitmap(null);
        }

        try {
            viewHolder.nameView.setText(json_data.getString("name"));
        }
        catch (JSONException e) {
            viewHolder.nameView.setText("");
        }

        return convertView;
    }
}
