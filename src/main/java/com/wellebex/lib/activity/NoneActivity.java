/*
 * An activity whose BaseActivity2 view and data hooks both do nothing.
 */
package com.wellebex.lib.activity;

import org.json.JSONObject;

public class NoneActivity extends BaseActivity2 {

    @Override
    protected void initView() {

    }

    @Override
    protected void fillData(JSONObject data) {

    }
}
