/*
 * Receives a chat search's key, matching messages, match count or not-found result, plus
 * navigation and jump-to-message requests.
 */
package com.zalrebex.lordedex.screens.sms;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;

import java.util.List;

public interface ChatSearchListener {
    void setItems(List<LordedexMeMessage> messages);

    void onFound(int count);

    void goPrev();

    void goNext();

    void setSearchKey(String _searchKey);

    void goToMessage(long id, int firstItemPosition, int lastItemPosition);

    void notFounded();
}
