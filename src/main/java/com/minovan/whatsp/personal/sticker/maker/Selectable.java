package com.minovan.whatsp.personal.sticker.maker;

/**
 * A view on the editing canvas that shows when it is selected.
 */
public interface Selectable {
    void deselect();
}
