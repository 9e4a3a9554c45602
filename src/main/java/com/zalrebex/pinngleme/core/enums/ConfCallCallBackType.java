/*
 * Gives each callback result a fixed integer code, 0 to 3, which getOrdinal returns.
 */
package com.zalrebex.pinngleme.core.enums;

import com.fasterxml.jackson.annotation.JsonIgnore;

public enum ConfCallCallBackType {
    RESULT_FAILED(0),
    EVERYTHING_OK(1),
    ADD_MEMBER_LIMIT_OR_ALREADY_JOINED(2),
    JOIN_NOT_ALLOWED(3);

    private final int ordinal;

    ConfCallCallBackType(int ordinal)  {
        this.ordinal=ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    @JsonIgnore
    public ConfCallCallBackType getType()  {
       return  this;
    }
}
