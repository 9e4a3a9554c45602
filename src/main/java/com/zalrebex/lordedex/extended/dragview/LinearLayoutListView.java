package com.zalrebex.lordedex.extended.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The panel around a drag list: a drop on the panel lands in the list it holds.
 */
public class LinearLayoutListView extends LinearLayout {

    private ListView listView;

    public LinearLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }
}
