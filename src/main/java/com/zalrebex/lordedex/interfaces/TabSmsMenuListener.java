/*
 * Menu actions for lists of SMS conversations: pin or unpin them, mute them, handle other menu
 * items, read and clear the selection, and signal data changes.
 */
package com.zalrebex.lordedex.interfaces;

import android.view.MenuItem;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;

import java.util.List;

public interface TabSmsMenuListener {
	public void itemsToPin(List<LordedexMeConversation> itemsToUnPin, boolean pin);
	public void showMuteDialog(List<LordedexMeConversation> conversationList);
	public void moreSettings(MenuItem item);
	public List<Object> getItems();
	public void clearSelects();
	void notifyDataChange();
}
