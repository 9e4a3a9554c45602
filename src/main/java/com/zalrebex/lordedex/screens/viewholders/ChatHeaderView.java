/*
 * Data item for the chat list's header row. It carries the click listeners for the all-chats and
 * group-chats entries and reports itself as LIST_HEADER through ObjectType.
 */
package com.zalrebex.lordedex.screens.viewholders;

import android.view.View;

import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class ChatHeaderView implements ObjectType {

    private View.OnClickListener groupChatsListener;
    private View.OnClickListener allChatsListener;

    /**
     * The all-chats listener comes first and the group-chats listener second, the reverse of the
     * field order.
     */
    public ChatHeaderView(View.OnClickListener allChats, View.OnClickListener groupListener) {
        allChatsListener = allChats;
        groupChatsListener = groupListener;
    }

    public View.OnClickListener getGroupChatsListener() {
        return groupChatsListener;
    }

    public void setGroupChatsListener(View.OnClickListener groupChatsListener) {
        this.groupChatsListener = groupChatsListener;
    }

    public View.OnClickListener getAllChatsListener() {
        return allChatsListener;
    }

    public void setAllChatsListener(View.OnClickListener allChatsListener) {
        this.allChatsListener = allChatsListener;
    }

    /**
     * JsonIgnore keeps this type tag out of Jackson serialization and deserialization.
     */
    @JsonIgnore
    @Override
    public ObjTypesEnum getType() {
        return ObjTypesEnum.LIST_HEADER;
    }
}
