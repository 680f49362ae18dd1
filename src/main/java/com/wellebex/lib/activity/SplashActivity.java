/*
 * Shows the splash layout and, after one second, opens WelcomeActivity on first run or
 * MainActivity otherwise, then finishes. The first_run flag in the "app_data" preferences is read
 * here, and WelcomeActivity sets it to false.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * 进入下一个Activity
     */
    private void gotoNextActivity(){
        final SharedPreferences preferences = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // Read before the delay starts. It defaults to true when the flag was never written, so a
        // fresh install goes to WelcomeActivity.
        final boolean bFirst = preferences.getBoolean("first_run", true);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (bFirst) {
                    openActivity(makeStyle(WelcomeActivity.class, 0,null,null,null,null,null),null);
                } else {
                    openActivity(makeStyle(MainActivity.class, 0, getResources().getString(
                            R.string.app_name), "navdrawer", "左边",null,null),null);
                }
                // Finishing removes the splash screen from the back stack, so pressing back from
                // the next screen does not return here.
                finish();
            }
        }, 1000);
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        // 添加contentview
        addMainView(R.layout.activity_splash);

        gotoNextActivity();
    }
}
