/*
 * Contract for a screen holding items of type T that can be added singly or in bulk, updated, or
 * removed by position.
 */
package com.zalrebex.lordedex.screens.sms.smile.interfaces;

import java.util.List;

public interface SmileScreenManager<T> {
    void addItem(T scort);

    void updateItem(T sort);

    void addItems(List<T> sorts, boolean isRecentChange);

    void removeItem(int position);
}
