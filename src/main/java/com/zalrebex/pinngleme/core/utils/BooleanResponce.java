/*
 * This is a callback that hands back a single boolean result.
 */
package com.zalrebex.pinngleme.core.utils;

public interface BooleanResponce {
    void onResponce(boolean responce);
}
