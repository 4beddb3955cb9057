/*
 * Runs the fit-back after a pinch: a background loop posts ScaleRunnable steps that scale
 * imageMatrix about the last pinch point, re-measuring the image with getDisplayRect on each pass
 * and sleeping 10 ms between passes. The loop stops once the image is wider than targetWidth or
 * taller than the view, and then messages the view's fitHandler. ImageViewEx calls setBounds
 * before execute, so the tracked edges start at the image's current rect.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

final class ZoomAnimTask extends AsyncTask {

    /**
     * zoomStep is already 20 here because instance initializers run before the constructor body; a
     * 400x300 image gives aspectRatio 0.75, stepX 20 and stepY 15.
     */
    public ZoomAnimTask(ImageViewEx view, int targetWidth, int currentWidth, int currentHeight) {
        this.view = view;
        this.targetWidth = targetWidth;
        this.currentWidth = currentWidth;
        this.currentHeight = currentHeight;
        aspectRatio = (float) currentHeight / currentWidth;
        stepX = zoomStep;
        stepY = aspectRatio * stepX;
    }

    @Override
    protected final Object doInBackground(Object obj[]) {
        return runAnimation();
    }

    @Override
    protected final void onProgressUpdate(Object obj[]) {
        notifyProgress((Integer[]) obj);
    }

    // Grows the image step by step until it fills the view again
    private Void runAnimation() {
        Rect rect;
        while (currentWidth <= targetWidth
                && currentHeight <= view.viewHeight) {
            left = (int) ((float) left - stepX);
            top = (int) ((float) top - stepY);
            right = (int) ((float) right + stepX);
            bottom = (int) ((float) bottom + stepY);
            rect = view.getDisplayRect();
            currentWidth = rect.right - rect.left;
            currentHeight = rect.bottom - rect.top;
            // The tracked edges are kept within the layout bounds captured in onLayout.
            left = Math.max(left, view.layoutLeft);
            top = Math.max(top, view.layoutTop);
            right = Math.min(right, view.layoutRight);
            bottom = Math.min(bottom, view.layoutBottom);
            Log.e("jj", (new StringBuilder()).append("top=").append(top).append(",bottom=").append(bottom).append(",left=").append(left).append(",right=").append(right).toString());
            // Each step scales by 1.08, replacing the initial 1.05.
            scaleFactor = 1.08F;
            notifyProgress(0);
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Message 0 makes FitHandler rebuild the matrix so the image spans at least the view size.
        view.fitHandler.sendEmptyMessage(0);
        return null;
    }

    private void notifyProgress(Integer... progress)
    {
    	super.onProgressUpdate(progress);
    	this.view.activity.runOnUiThread(new ScaleRunnable(this));
    }

    public final void setBounds(int left, int top, int right, int bottom)
    {
    	this.left = left;
    	this.top = top;
    	this.right = right;
    	this.bottom = bottom;
    }

    private int left;
    private int top;
    private int right;
    private int bottom;
    private float zoomStep;
    private float stepX;
    private float stepY;
    private int targetWidth;
    private int currentWidth;
    private int currentHeight;
    private float aspectRatio;
    final ImageViewEx view;
    float scaleFactor;

  {
    this.zoomStep = 20.0F;

    this.scaleFactor = 1.05F;
  }
}
