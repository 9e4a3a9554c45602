package com.zalrebex.pinngleme.core.model.sticker;

/**
 * An object with an id and a title (a sticker bucket).
 */
public class BaseTitledObject {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
