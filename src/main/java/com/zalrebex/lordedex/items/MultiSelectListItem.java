package com.zalrebex.lordedex.items;

import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;

/**
 * A selectable contact number row. The full number string and the LordedexMeNumber are set
 * separately, so nothing keeps them consistent.
 */
public class MultiSelectListItem {
	String contactFullNumber;
	LordedexMeNumber mLordedexMeNumber;
	private boolean selected;

	public LordedexMeNumber getLordedexMeNumber() {
		return mLordedexMeNumber;
	}
	public void setLordedexMeNumber(LordedexMeNumber lordedexMeNumber) {
		this.mLordedexMeNumber = lordedexMeNumber;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getContactFullNumber() {
		return contactFullNumber;
	}

	public void setContactFullNumber(String contactFullNumber) {
		this.contactFullNumber = contactFullNumber;
	}

}
