/*
 * Callback that receives an untyped object when an image cannot be found.
 */
package com.zalrebex.lordedex.interfaces;

public interface ImageLoaderCallback {
	public void onImageNotFound(Object obj);
}
