/*
 * Caches the header row's two text views, all chats and group chats, found once from the inflated
 * item view so that binding code can reach them through the getters.
 */
package com.zalrebex.lordedex.screens.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

public class ChatHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView groupChats;
    private TextView allChats;

    public ChatHeaderViewHolder(View itemView) {
        super(itemView);
        allChats = (TextView) itemView.findViewById(R.id.all_chats);
        groupChats = (TextView) itemView.findViewById(R.id.group_chats);
    }

    public TextView getGroupChats() {
        return groupChats;
    }

    public TextView getAllChats() {
        return allChats;
    }

}
