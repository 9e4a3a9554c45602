/*
 * Declares the chat search operations: cancel, set the search key, and move to the previous or
 * next result.
 */
package com.zalrebex.lordedex.screens.sms;

interface IChatSearchHolder {
    void cancelAll();
    void setCurrentSearchKey(String key, boolean isSearchKeyChanged);
    void goToPrev();
    void getToNext();
}
