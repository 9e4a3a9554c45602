package com.zalrebex.lordedex.utils.Regular.SuperRegular.Items;

/**
 * One piece of a message split by SuperRegular: its text, the tag of the rule that cut it
 * ("NORM" for plain text) and where it starts in the rebuilt message. Made by reflection, so it
 * keeps a public no-arg constructor.
 */
public class FormPartSentence {
    private String part;
    private String tag;
    private int start;

    public FormPartSentence() {
    }

    public FormPartSentence(String part, String tag) {
        this.part = part;
        this.tag = tag;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
