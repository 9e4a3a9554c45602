/*
 * Four constants with no fields or methods; their ordinals follow declaration order.
 */
package com.zalrebex.pinngleme.core.model.http;

public enum LordedexMeStatus {
    DELETED,
    EXISTS,
    UPDATED,
    NEW,
}
