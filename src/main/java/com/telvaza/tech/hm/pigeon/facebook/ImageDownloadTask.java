/*
 * Downloads one bitmap off the main thread. Back on the main thread, it caches the result in the
 * owning ImageLoader under its key, refreshes the adapter and starts the next queued request,
 * keeping the loader's running count accurate.
 */
package com.telvaza.tech.hm.pigeon.facebook;

import android.graphics.Bitmap;
import android.os.AsyncTask;

final class ImageDownloadTask extends AsyncTask {
    String key;
    final ImageLoader owner;

    ImageDownloadTask(ImageLoader owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        key = (String) params[0];
        return Utility.downloadBitmap((String) params[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onPostExecute(Object result) {
        final Bitmap bitmap = (Bitmap) result;
        // The count drops for every finished task, whether or not it succeeded, before a queued
        // request takes the freed slot.
        owner.pendingCount -= 1;
        if (bitmap != null) {
            owner.bitmapCache.put(key, bitmap);
            // notifyDataSetChanged makes getView run again, and its loadBitmap call now finds the
            // bitmap in the cache. A failed download leaves its id in requestedKeys, so it is not
            // retried until setAdapter clears that table.
            owner.adapter.notifyDataSetChanged();
        }

        final ImageLoader imageLoader = owner;
        // Every finished download, failed or not, pops the next queued request.
        if (!imageLoader.pendingQueue.isEmpty()) {
            PendingImageRequest request = (PendingImageRequest) imageLoader.pendingQueue.pop();
            final ImageDownloadTask task = new ImageDownloadTask(imageLoader);
            imageLoader.pendingCount += 1;
            task.execute(request.key, request.url);
        }
    }
}
