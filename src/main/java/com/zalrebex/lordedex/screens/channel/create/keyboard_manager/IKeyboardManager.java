/*
 * Contract for opening and closing the soft keyboard on demand.
 */
package com.zalrebex.lordedex.screens.channel.create.keyboard_manager;

public interface IKeyboardManager {
    void openKeyboard();
    void closeKeyboard();
}
