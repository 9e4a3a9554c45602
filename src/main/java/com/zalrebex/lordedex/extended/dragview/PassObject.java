package com.zalrebex.lordedex.extended.dragview;

import android.view.View;

import java.util.List;

/**
 * What a drag carries as its local state: the dragged row's view, its item and the list it comes
 * from.
 */
public class PassObject {

    private final View view;
    private final DragItem item;
    private final List<DragItem> srcList;

    public PassObject(View view, DragItem item, List<DragItem> srcList) {
        this.view = view;
        this.item = item;
        this.srcList = srcList;
    }

    public View getView() {
        return view;
    }

    public DragItem getItem() {
        return item;
    }

    public List<DragItem> getSrcList() {
        return srcList;
    }
}
