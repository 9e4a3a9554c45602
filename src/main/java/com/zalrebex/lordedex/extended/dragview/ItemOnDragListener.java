package com.zalrebex.lordedex.extended.dragview;

import android.view.DragEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A row's drag listener: the row is marked while a drag is over it, and a row dropped on it takes
 * its place in the list (the rows from there on move down one).
 */
public class ItemOnDragListener implements View.OnDragListener {

    private static final int DRAG_OVER_COLOR = 0x30000000;
    private final DragItem me;

    public ItemOnDragListener(DragItem me) {
        this.me = me;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                v.setBackgroundColor(DRAG_OVER_COLOR);
                break;
            case DragEvent.ACTION_DROP:
                PassObject pass = (PassObject) event.getLocalState();
                List<DragItem> list = pass.getSrcList();
                int to = list.indexOf(me);
                if (to >= 0 && list.remove(pass.getItem())) {
                    list.add(to, pass.getItem());
                    ((BaseAdapter) ((ListView) v.getParent()).getAdapter()).notifyDataSetChanged();
                }
                v.setBackgroundColor(0);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
                v.setBackgroundColor(0);
                break;
            default:
                break;
        }
        return true;
    }
}
