/*
 * Serves bitmaps from an in-memory cache keyed by id and returns null on a miss. On the first miss
 * for an id it starts a download, or queues one when 15 are already running, so each id is fetched
 * at most once. ImageDownloadTask later fills the cache, refreshes the adapter and drains the
 * queue.
 */
package com.telvaza.tech.hm.pigeon.facebook;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import java.util.Hashtable;
import java.util.Stack;

public final class ImageLoader {
    BaseAdapter adapter;
    int pendingCount = 0;
    @SuppressWarnings("rawtypes")
    Hashtable bitmapCache = new Hashtable();
    @SuppressWarnings("rawtypes")
    Hashtable requestedKeys = new Hashtable();
    @SuppressWarnings("rawtypes")
    Stack pendingQueue = new Stack();

    @SuppressWarnings("unchecked")
    public final Bitmap loadBitmap(String id, String url) {
        Bitmap result = (Bitmap) bitmapCache.get(id);

        if (result == null) {
            if (!requestedKeys.containsKey(id)) {
                requestedKeys.put(id, "");

                // At most 15 downloads run at once; further requests wait on the stack
                if (pendingCount >= 15) {
                    // Because this is a stack, the most recently requested image starts next once
                    // a slot frees.
                    pendingQueue.push(new PendingImageRequest(this, id, url));
                }
                else {
                    pendingCount += 1;
                    ImageDownloadTask task = new ImageDownloadTask(this);
                    task.execute(id, url);
                }
            }
        }

        return result;
    }

    public final void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Clearing requestedKeys lets ids that failed or were still queued be requested again. The
        // bitmap cache is kept across adapters.
        requestedKeys.clear();
        pendingCount = 0;
        pendingQueue.clear();
    }
}
