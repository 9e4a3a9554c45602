package com.zalrebex.lordedex.screens.widget;

import android.view.View;

import com.zalrebex.lordedex.interfaces.SelectedListListener;
import com.zalrebex.lordedex.interfaces.SetVisibilityListener;
import com.zalrebex.lordedex.interfaces.TabSmsMenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection bar of the home screen: it holds the chats selected in the chats tab, and while
 * any is selected the home screen shows this bar instead of its toolbar.
 */
public class Menu4Home implements SelectedListListener {

    private final SetVisibilityListener visibilityListener;
    private final List<String> selectedItems = new ArrayList<>();
    private TabSmsMenuListener tabSmsMenuListener;

    public Menu4Home(View menuView, SetVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Selects the item if it was not selected, else unselects it. Returns whether it is selected
     * now.
     */
    @Override
    public boolean addOrRemove(String stringHash) {
        boolean selected;
        if (selectedItems.contains(stringHash)) {
            selectedItems.remove(stringHash);
            selected = false;
        } else {
            selectedItems.add(stringHash);
            selected = true;
        }
        updateBar();
        return selected;
    }

    @Override
    public boolean contains(String stringHash) {
        return selectedItems.contains(stringHash);
    }

    @Override
    public List<String> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void clearSelects() {
        selectedItems.clear();
        updateBar();
        updateAdapter();
    }

    @Override
    public boolean isAnySelectedItems() {
        return !selectedItems.isEmpty();
    }

    @Override
    public void updateAdapter() {
        if (tabSmsMenuListener != null) {
            tabSmsMenuListener.notifyDataChange();
        }
    }

    @Override
    public void setTabSmsMenuListener(TabSmsMenuListener tabSmsMenuListener) {
        this.tabSmsMenuListener = tabSmsMenuListener;
    }

    private void updateBar() {
        if (selectedItems.isEmpty()) {
            visibilityListener.setVisibilityToolbar();
        } else {
            visibilityListener.setVisibilityMenu();
        }
    }
}
