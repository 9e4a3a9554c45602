/*
 * List row holding a font scale factor and a flag for the current font; they read as 0 and false
 * until set.
 */
package com.zalrebex.lordedex.items;

public class FontScaleListItem {
	float mfontScale;
	boolean misCurrentFont;
	public float getFontScale() {
		return mfontScale;
	}
	public void setFontScale(float fontScale) {
		this.mfontScale = fontScale;
	}
	public boolean isCurrentFont() {
		return misCurrentFont;
	}
	public void setisCurrentFont(boolean isCurrentFont) {
		this.misCurrentFont = isCurrentFont;
	}

	
}
