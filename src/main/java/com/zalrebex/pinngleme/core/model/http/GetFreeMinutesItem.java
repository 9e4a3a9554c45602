package com.zalrebex.pinngleme.core.model.http;

/**
 * A free-minutes promotion the backend offers the user.
 */
public class GetFreeMinutesItem implements Comparable<GetFreeMinutesItem> {

    private String country;
    private int minutes;
    private String description;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int compareTo(GetFreeMinutesItem other) {
        return Integer.compare(minutes, other.minutes);
    }

}
