package com.zalrebex.pinngleme.core.wrapper;

/**
 * Empty class with no members.
 */
public class VideoConvert
{
}
