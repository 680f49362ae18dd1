/*
 * Inherits all its behaviour from the social library's WXCallbackActivity.
 */
package com.wellebex.hospitalcloudclient.llyc.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
