/*
 * Click and long-click callback that receives the item as an untyped object.
 */
package com.zalrebex.lordedex.interfaces;

public interface ClickCallBacksObj {
	public void onClick(Object obj);
	public void onLongClick(Object obj);
}
