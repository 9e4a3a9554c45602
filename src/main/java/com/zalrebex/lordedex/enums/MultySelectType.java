/*
 * Multi-select modes, each carrying an explicit integer code from 0 to 5, returned by getOrdinal
 * rather than the built-in ordinal().
 */
package com.zalrebex.lordedex.enums;

public enum MultySelectType {
    INVITE_FRIENDS(0),
    BLOCK_CONTACTS(1),
    ADD_TO_FAVORITES_All(2),
    ADD_TO_FAVORITES_PINNGLEME(3),
    INVITE_FRIENDS_FOR_GET_GIFT(4),
    INVITE_FRIENDS_FOR_CHANNEL(5);

    private final int ordinal;

    MultySelectType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
