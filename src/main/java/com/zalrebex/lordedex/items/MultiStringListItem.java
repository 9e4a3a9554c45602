/*
 * List row pairing a display string with an active flag. Both are given to the constructor and can
 * be changed afterwards through setters.
 */
package com.zalrebex.lordedex.items;

public class MultiStringListItem {
	String itemName;
	boolean activeItem;

	public MultiStringListItem(String itemName, boolean activeItem) {
		super();
		this.itemName = itemName;
		this.activeItem = activeItem;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public boolean isActiveItem() {
		return activeItem;
	}

	public void setActiveItem(boolean activeItem) {
		this.activeItem = activeItem;
	}

}
