package com.wellebex.lib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.UnderConstructionFragment;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

public class UnderConstructionActivity extends BaseActivity {

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        //添加contentview
        addMainView(R.layout.activity_fragment_content);

        //添加fragment
        Fragment fragment = new UnderConstructionFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace rather than add, so a fragment restored after the activity is recreated is
        // swapped out instead of stacked.
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment).commit();
    }
}
