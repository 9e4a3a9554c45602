package com.zalrebex.pinngleme.core.media;

/**
 * Told when the local camera preview has started drawing.
 */
public abstract class PreviewAvailable {

    public abstract void onPreviewAvailable();
}
