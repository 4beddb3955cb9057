/*
 * Applies a selected color to the editor's shared Paint and redraws, which recolors every stroke
 * already on the image.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

import com.telvaza.tech.hm.pigeon.ColorListener;

final class PaintColorListener implements ColorListener
{
  final ImageEditorActivity activity;

  PaintColorListener(ImageEditorActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onColorSelected(int color)
  {
	  this.activity.editView.setPaintColor(color);
	  this.activity.editView.invalidate(); }
}
