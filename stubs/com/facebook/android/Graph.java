// Part of the Facebook stand-in: the small graph that it keeps in memory instead of Facebook.
// Friends come only from a test's own addFriend call; photos from the uploads.
package com.facebook.android;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Graph {
    public static final class Photo {
        public final String id;
        public final String targetId;
        public final String caption;
        public final byte[] picture;

        Photo(String id, String targetId, String caption, byte[] picture) {
            this.id = id;
            this.targetId = targetId;
            this.caption = caption;
            this.picture = picture;
        }
    }

    private static final List<JSONObject> friends = new ArrayList<JSONObject>();
    public static final List<Photo> photos = new ArrayList<Photo>();

    public static synchronized void addFriend(String id, String name, String pictureUrl) throws JSONException {
        friends.add(new JSONObject().put("id", id).put("name", name).put("picture", pictureUrl));
    }

    public static synchronized void clear() {
        friends.clear();
        photos.clear();
    }

    static synchronized String request(String graphPath, Bundle params, String httpMethod) throws FacebookError {
        if ("me/friends".equals(graphPath) && "GET".equals(httpMethod)) {
            return friends(params.getString("fields", "name"));
        }
        if (graphPath == null && "POST".equals(httpMethod) && "photos.upload".equals(params.getString("method"))) {
            byte[] picture = params.getByteArray("picture");
            if (picture == null || picture.length == 0) {
                throw new FacebookError("photos.upload needs a picture");
            }
            String id = String.valueOf(photos.size() + 1);
            photos.add(new Photo(id, params.getString("target_id"), params.getString("caption"), picture));
            return "{\"id\":\"" + id + "\"}";
        }
        // Any other path or method throws here, whereas the SDK's request sends any call on to
        // Facebook.
        throw new FacebookError("Unsupported request: " + httpMethod + " " + graphPath);
    }

    private static String friends(String fields) {
        List<String> wanted = Arrays.asList(fields.replace(" ", "").split(","));
        JSONArray data = new JSONArray();
        try {
            for (JSONObject friend : friends) {
                JSONObject row = new JSONObject().put("id", friend.getString("id"));
                for (String field : wanted) {
                    if (friend.has(field)) {
                        row.put(field, friend.get(field));
                    }
                }
                data.put(row);
            }
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
