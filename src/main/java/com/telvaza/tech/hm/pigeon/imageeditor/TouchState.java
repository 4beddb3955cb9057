/*
 * Edit-mode gesture states that ImageViewEx switches between.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

public enum TouchState {
    NONE,
    DRAG,
    ZOOM,
    DRAW;
}
