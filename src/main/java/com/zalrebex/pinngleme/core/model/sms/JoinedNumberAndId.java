package com.zalrebex.pinngleme.core.model.sms;

/**
 * A conference member: its number and stream id.
 */
public class JoinedNumberAndId {

    private String number;
    private int id;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
