package com.zalrebex.pinngleme.core.model.http;

/**
 * A friend the user invites, as sendUserFrend sends it.
 */
public class ListItem {

    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
