package com.telvaza.tech.hm.pigeon.facebook;

/**
 * A download waiting on ImageLoader's stack until a running download finishes.
 */
final class PendingImageRequest {
    final ImageLoader loader;
    String key;
    String url;

    public PendingImageRequest(ImageLoader loader, String key, String url) {
        this.loader = loader;
        this.key = key;
        this.url = url;
    }
}
