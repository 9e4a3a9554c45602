/*
 * Extends a sentence part with an optional drawable id, so a part can carry an image resource
 * along with its text and preceding character.
 */
package com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Items;

import com.zalrebex.lordedex.utils.Regular.SuperRegular.Items.FormPartSentence;

public class FormPartSentenceWithSmile extends FormPartSentence {

    /**
     * Stays null unless it is set by the three-argument constructor or the setter; the wrapper
     * type lets a part hold no id at all.
     */
    private Integer drawableId = null;

    public FormPartSentenceWithSmile() {
        super();
    }

    public FormPartSentenceWithSmile(String text, String beforeChar) {
        super(text, beforeChar);
    }

    public FormPartSentenceWithSmile(String text, String beforeChar, Integer drawableId) {
        super(text, beforeChar);
        this.drawableId = drawableId;
    }

    public Integer getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(Integer drawableId) {
        this.drawableId = drawableId;
    }
}
