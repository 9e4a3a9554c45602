/*
 * Host contract for rates screens: a back-navigation flag, showing a rates item on a stack, and
 * the country list.
 */
package com.zalrebex.lordedex.screens;

import android.widget.ListView;

import com.zalrebex.pinngleme.core.model.http.RatesListItem;

public interface RatesManager {

    void setCanGoBack(boolean canGoBack);
    boolean canGoBack();
    void show(RatesFragmentActivity.StackEnum stack, RatesListItem ratesListItem);
    ListView getCountryListView();

}
