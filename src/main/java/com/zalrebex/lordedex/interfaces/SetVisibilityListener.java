/*
 * Lets a component toggle toolbar and menu visibility and expose its SelectedListListener.
 */
package com.zalrebex.lordedex.interfaces;

public interface SetVisibilityListener {
	void setVisibilityToolbar();
	void setVisibilityMenu();
	SelectedListListener getMenuListener();
}
