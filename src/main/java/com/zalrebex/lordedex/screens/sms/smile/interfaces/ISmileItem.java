/*
 * Lets an item report the single SmileType it represents through getSmileType.
 */
package com.zalrebex.lordedex.screens.sms.smile.interfaces;

import com.zalrebex.lordedex.screens.sms.smile.model.SmileType;

public interface ISmileItem {
    SmileType getSmileType();
}
