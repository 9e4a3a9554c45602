/*
 * Mute option row holding a name, a Mute.MuteType and an active flag, each set through a setter
 * with no validation; the type stays null and the flag false until set.
 */
package com.zalrebex.lordedex.items;

import com.zalrebex.pinngleme.core.model.mute.Mute;

public class MuteListItem {
	String muteName;
	Mute.MuteType muteType;
	boolean activeMute;
	public String getMuteName() {
		return muteName;
	}
	public void setMuteName(String muteName) {
		this.muteName = muteName;
	}
	public Mute.MuteType getMuteType() {
		return muteType;
	}
	public void setMuteType(Mute.MuteType muteType) {
		this.muteType = muteType;
	}
	public boolean isActiveMute() {
		return activeMute;
	}
	public void setActiveMute(boolean activeMute) {
		this.activeMute = activeMute;
	}
	
}
