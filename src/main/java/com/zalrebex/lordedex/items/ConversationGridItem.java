/*
 * Mutable holder for a grid cell with a bitmap, a title string and an int resource id. The
 * constructor sets all three, each can be replaced through its setter, and no value is checked for
 * null.
 */
package com.zalrebex.lordedex.items;

import android.graphics.Bitmap;

public class ConversationGridItem {
	private Bitmap image;
	private String  titel;
	private int resId ;

	public ConversationGridItem(Bitmap image, String titel, int resId) {
		super();
		this.image = image;
		this.titel = titel;
		this.resId =  resId;
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public String getTitel() {
		return titel;
	}

	public void setTitel(String titel) {
		this.titel = titel;
	}

	
	public Bitmap getImage() {
		return image;
	}
	
	public int getResid() {
		return resId;
	}

	public void setResid(int resId) {
		this.resId = resId;
	}

}
