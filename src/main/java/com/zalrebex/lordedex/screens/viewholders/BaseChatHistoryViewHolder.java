/*
 * Holds the text views shared by chat history rows: display name, date text and last message, each
 * looked up once when the holder is created.
 */
package com.zalrebex.lordedex.screens.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.UIUtils;

public class BaseChatHistoryViewHolder extends RecyclerView.ViewHolder {

    public TextView dataText;
    public TextView conversation_history_item_name;
    public TextView last_message;

    public BaseChatHistoryViewHolder(View view) {
        super(view);
        this.conversation_history_item_name = (TextView) view.findViewById(R.id.display_name);
        this.dataText = (TextView) view.findViewById(R.id.data_text_id);
        this.last_message = (TextView) view.findViewById(R.id.last_message);

        // Text direction is applied to the name and the last message only; the date view keeps its
        // layout default.
        UIUtils.setUITextDirection(conversation_history_item_name);
        UIUtils.setUITextDirection(last_message);
    }
}
