package com.zalrebex.pinngleme.core.wrapper;

/**
 * Lists media kinds (none, audio, video, audio plus video), each paired with a fixed string label
 * kept in value.
 */
public enum RtmpMediaType
{
    rtmp_media_none("")  ,rtmp_media_audio("audio")
    ,rtmp_media_video("video")
    ,rtmp_media_audiovideo("audiovideo");

    private final String value;

    private RtmpMediaType(String paramString) {
        this.value = paramString;
    }
}
