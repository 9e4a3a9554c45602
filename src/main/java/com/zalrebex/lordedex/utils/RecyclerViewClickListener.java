/*
 * Callback for a click on a list item that receives the clicked view and its position.
 */
package com.zalrebex.lordedex.utils;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
