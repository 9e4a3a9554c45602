/*
 * Public, mutable holder that pairs a draw-frame value with a video stream id.
 */
package com.zalrebex.pinngleme.core.media.video;

public class ParamAA {
    public int draw_frame, vStreamId;

    public ParamAA(int draw_frame, int vStreamId) {
        this.draw_frame = draw_frame;
        this.vStreamId = vStreamId;
    }

    public int getDraw_frame() {
        return draw_frame;
    }

    public int getvStreamId() {
        return vStreamId;
    }
}
