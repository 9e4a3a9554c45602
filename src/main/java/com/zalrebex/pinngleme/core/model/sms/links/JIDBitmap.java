/*
 * Pairs a JID string with a bitmap. The field named Bitmap shadows the type name, so the first
 * constructor spells out android.graphics.Bitmap.
 */
package com.zalrebex.pinngleme.core.model.sms.links;

import android.graphics.Bitmap;

public class JIDBitmap {
    private String JID;
    private Bitmap Bitmap;

    public JIDBitmap(String _JID, android.graphics.Bitmap _Bitmap) {
        this.JID = _JID;
        this.Bitmap = _Bitmap;
    }
    
    /**
     * Leaves the bitmap null until setBitmap is called.
     */
    public JIDBitmap(String _JID) {
        this.JID = _JID;
    }
    
    public Bitmap getBitmap()
    {
        return this.Bitmap;
    }
    
    public String getJID()
    {
        return this.JID;
    }
    
    public void setBitmap(Bitmap _Bitmap)
    {
        this.Bitmap = _Bitmap;
    }
    
    public void setJID(String _JID)
    {
        this.JID = _JID;
    }
}
