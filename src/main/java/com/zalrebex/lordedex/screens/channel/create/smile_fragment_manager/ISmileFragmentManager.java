/*
 * Contract for adding and removing the smile picker panel.
 */
package com.zalrebex.lordedex.screens.channel.create.smile_fragment_manager;

public interface ISmileFragmentManager {

    void openSmileFragment();
    void closeSmileFragment();
}
