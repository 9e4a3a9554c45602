/*
 * Selection contract keyed by string hashes, with methods to add or remove, test, list and clear
 * entries, plus adapter refresh and menu listener wiring.
 */
package com.zalrebex.lordedex.interfaces;

import java.util.List;

public interface SelectedListListener {
	public boolean addOrRemove(String stringHash);
	public boolean contains(String stringHash);
	public List<String> getSelectedItems();
	public void clearSelects();
	public boolean isAnySelectedItems();
	void updateAdapter();
	void setTabSmsMenuListener(TabSmsMenuListener tabSmsMenuListener);
}
