package com.zalrebex.lordedex.items;

/**
 * One smile of the quick chat panel: its drawable and its text.
 */
public class ChatItem {
    private Integer resource;
    private String description;

    public Integer getResource() {
        return resource;
    }

    public void setResource(Integer resource) {
        this.resource = resource;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
