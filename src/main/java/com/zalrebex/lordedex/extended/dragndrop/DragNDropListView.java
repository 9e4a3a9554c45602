package com.zalrebex.lordedex.extended.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging them: a row pressed and moved follows the finger,
 * and where it is let go the DropListener learns the row's old and new position.
 */
public class DragNDropListView extends ListView {

    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private int startPosition = INVALID_POSITION;
    private View draggedView;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPosition = pointToPosition(x, y);
                if (startPosition != INVALID_POSITION) {
                    draggedView = getChildAt(startPosition - getFirstVisiblePosition());
                    if (dragListener != null && draggedView != null) {
                        dragListener.onStartDrag(draggedView);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPosition != INVALID_POSITION) {
                    if (dragListener != null) {
                        dragListener.onDrag(x, y, this);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startPosition != INVALID_POSITION) {
                    int endPosition = pointToPosition(x, y);
                    if (dragListener != null && draggedView != null) {
                        dragListener.onStopDrag(draggedView);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP && dropListener != null && endPosition != INVALID_POSITION) {
                        dropListener.onDrop(startPosition, endPosition);
                    }
                    startPosition = INVALID_POSITION;
                    draggedView = null;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
