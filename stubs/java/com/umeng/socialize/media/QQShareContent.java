package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: the share content for QQ.
 */
public class QQShareContent extends BaseShareContent {
}
