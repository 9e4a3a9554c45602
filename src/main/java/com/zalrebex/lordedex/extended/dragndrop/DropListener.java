package com.zalrebex.lordedex.extended.dragndrop;

/**
 * Told where a dragged row of a DragNDropListView was dropped.
 */
public interface DropListener {

    void onDrop(int from, int to);
}
