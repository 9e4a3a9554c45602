/*
 * Named on/off row; getName returns the value set through setFunctionalityName, and the flag reads
 * false until set.
 */
package com.zalrebex.lordedex.items;

public class FunctionalitySwitchItem {
	String mName;
	boolean mIsEnabled;
	public String getName() {
		return mName;
	}
	public void setFunctionalityName(String functionalityName) {
		this.mName = functionalityName;
	}
	public boolean isEnabled() {
		return mIsEnabled;
	}
	public void setIsEnabled(boolean isEnabled) {
		this.mIsEnabled = isEnabled;
	}
	
}
