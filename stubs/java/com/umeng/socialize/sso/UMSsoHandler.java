package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: signs in to a share platform.
 */
public abstract class UMSsoHandler {
}
