/*
 * Builds a fixed list of quick-chat smileys. Each item pairs a drawable with a text code, matched
 * by array index.
 */
package com.zalrebex.lordedex.utils;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.ChatItem;

import java.util.ArrayList;

public class QuickChatSmileItemsList {
    /**
     * This array and descriptions must stay parallel, because the loop indexes descriptions by
     * mThumbIds.length.
     */
    private Integer[] mThumbIds = {
            R.drawable.hand_like_smile,R.drawable.hand_dislike_smile,R.drawable.question_smile, R.drawable.hehe_smile,
            R.drawable.kiss2_smile , R.drawable.cant_talk_smile
    };
    private String[]descriptions = {
            "(LIKE)","(DISLIKE)","<?","|D",
            "(LIPS)",":X"};

    private ArrayList<ChatItem>list ;
    public QuickChatSmileItemsList() {
        // initialize list
        list = new ArrayList<ChatItem>();
        for (int i = 0; i < mThumbIds.length; i++) {
            ChatItem chatItem = new ChatItem();
            chatItem.setResource(mThumbIds[i]);
            chatItem.setDescription(descriptions[i]);
            list.add(chatItem);
        }
    }

    /**
     * An index outside 0..5 throws IndexOutOfBoundsException.
     */
    public ChatItem getItem(int index) {
        return list.get(index);
    }

    /**
     * This is the internal list itself, so changes a caller makes are seen by later getItem calls.
     */
    public ArrayList<ChatItem> getItems() {
        return list;
    }
}
