package com.zalrebex.lordedex.extended.dragndrop;

/**
 * Told which row of a DragNDropListView was removed.
 */
public interface RemoveListener {

    void onRemove(int which);
}
