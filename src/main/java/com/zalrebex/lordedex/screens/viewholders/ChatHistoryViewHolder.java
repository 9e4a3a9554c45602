/*
 * Extends the base chat history holder with the rest of a full conversation row: the avatar, the
 * badge, the last-message status icon, a divider, the muted and group icons, and the channel's
 * last writer name. All of them are looked up once from the row view.
 */
package com.zalrebex.lordedex.screens.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

public class ChatHistoryViewHolder extends BaseChatHistoryViewHolder {
    public RelativeLayout container_history_row_item;
    public ImageView conversation_history_item_avatar;
    public TextView conversation_history_item_badge;
    public ImageView latMessageStatus;
    public View dividerLine;
    public ImageView mutedIcon;
    public ImageView groupIcon;
    public TextView channelLastWriterName;



    public ChatHistoryViewHolder(View view) {
        super(view);
        this.conversation_history_item_avatar = (ImageView) view.findViewById(R.id.profile_pic);
        this.container_history_row_item = (RelativeLayout) view.findViewById(R.id.container_hist_item_row);
        this.conversation_history_item_badge = (TextView) view.findViewById(R.id.conversation_history_item_badge);
        // Lines without a cast rely on generic findViewById, which infers the target type from the
        // field; a view of the wrong type fails with ClassCastException at the assignment.
        this.latMessageStatus = view.findViewById(R.id.last_message_status);
        this.dividerLine = view.findViewById(R.id.divider_line);
        this.mutedIcon = (ImageView) view.findViewById(R.id.muted_icon);
        this.groupIcon = view.findViewById(R.id.group_icon);
        this.channelLastWriterName = (TextView) view.findViewById(R.id.channel_lastwriter_name);
    }
}
