package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: anything that can be shared.
 */
public abstract class UMediaObject {
}
