/*
 * Selects touch handling: EDIT pans and zooms, DRAW records strokes.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

public enum ViewMode {
    NONE,
    EDIT,
    DRAW;
}
