/*
 * Callback that receives an item object and whether it is now selected.
 */
package com.zalrebex.lordedex.screens.sms.gallery.interfaces;

public interface SelectionChangeListener {

    void onSelectionChange(Object view, boolean selected);
}
