package com.zalrebex.lordedex.screens;

import android.view.Menu;

/**
 * Top level screens are defined by this interface.
 */
public interface IBaseScreen {

    /**
     * Creates the screen's options menu.
     * @param menu
     */
    boolean createOptionsMenu(Menu menu);

    /**
     * Returns whether the screen has an options menu.
     */
    boolean hasMenu();

    /**
     * Returns screen's string id.
     */
    String getStringId();
}
