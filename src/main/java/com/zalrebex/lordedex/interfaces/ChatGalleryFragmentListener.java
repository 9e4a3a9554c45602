/*
 * Lets a gallery host read, count and clear its selected items as ObjectType values.
 */
package com.zalrebex.lordedex.interfaces;

import com.zalrebex.pinngleme.core.utils.ObjectType;

import java.util.List;

public interface ChatGalleryFragmentListener {

	public List<ObjectType> getSelectedItems();
	public void clearSelectedItems();
	public int getSelectedItemsCount();
}
