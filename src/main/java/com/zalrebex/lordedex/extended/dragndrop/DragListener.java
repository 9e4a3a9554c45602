/*
 * Callbacks that a list drag handler receives when an item drag starts, moves and stops.
 */
package com.zalrebex.lordedex.extended.dragndrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
    void onDrag(int x, int y, ListView listView);

    void onStartDrag(View itemView);

    void onStopDrag(View itemView);
}
