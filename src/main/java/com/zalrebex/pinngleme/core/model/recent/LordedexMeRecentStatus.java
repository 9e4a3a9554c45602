/*
 * Maps call-log outcomes to int ids 1 to 7 and display strings; getEnum turns a stored id back
 * into its constant.
 */
package com.zalrebex.pinngleme.core.model.recent;

public enum LordedexMeRecentStatus {

    INCOMING(1, "Incoming"),
    OUTGOING(2, "Outgoing"),
    CALLBACK(3, "Callback"),
    CANCELED(4, "Canceled"),
    MISSED(5, "Missed"),
    FAILED(6, "Failed"),
    PINNGLEME_OUT(7, "LordedexMe_out");

    private String value;
    private int id;


    LordedexMeRecentStatus(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getId() {
        return id;
    }

    /**
     * Searches the constants in order; any id outside 1..7, including 0, returns null, so callers
     * must handle a null result.
     */
    public static LordedexMeRecentStatus getEnum(int id) {
        for (LordedexMeRecentStatus status : values()) {
            if (id == status.getId()) return status;
        }
        return null;
    }
}
