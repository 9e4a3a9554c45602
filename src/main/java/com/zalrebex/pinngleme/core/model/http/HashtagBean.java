package com.zalrebex.pinngleme.core.model.http;

/**
 * A channel hashtag as the backend's hashtag search returns it.
 */
public class HashtagBean {

    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
