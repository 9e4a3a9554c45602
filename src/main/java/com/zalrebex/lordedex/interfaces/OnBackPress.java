/*
 * Lets a screen report whether it can go back and handle a back press.
 */
package com.zalrebex.lordedex.interfaces;

public interface OnBackPress {
	public boolean canGoBack();
	public void backPress();
}
