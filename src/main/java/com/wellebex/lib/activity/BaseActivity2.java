/*
 * Acts as a base screen that unwraps its launch JSON for subclasses. renderContentView calls
 * initView first, then parses the string under "data" as JSON and passes it to fillData. It keeps
 * that JSON so onResume can call fillData again when needRefreshOnResume returns true. Outgoing
 * starts go through startActivity(Intent, String), which builds a style JSON from the intent's
 * title and right-button extras, stores the string as "data" and applies a slide animation.
 */
package com.wellebex.lib.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity2 extends BaseActivity{
    private JSONObject oriJson;

    protected Intent buildIntent(String title,Serializable data,String rightIcon){
        // These are the extra keys that startActivity reads back when it builds the style JSON.
        return new Intent().putExtra("right_icon", rightIcon)
            .putExtra("title", title)
            .putExtra("right_text", "")
            .putExtra("data", data);
    }

    @Override
    protected void clickRightButton(View v){
        onRightClicked();
    }

    protected void gotoMainPage(){
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Takes the single most recent running task and launches its root activity by component.
        ActivityManager.RunningTaskInfo rt = am.getRunningTasks(1).get(0);
        Intent i = new Intent();
        i.setComponent(rt.baseActivity);
        startActivity(i);
    }

    protected boolean needRefreshOnResume(){
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needRefreshOnResume())
            fillData(oriJson);
    }

    protected void onRightClicked(){

    }

    @Override
    public final void renderContentView(Bundle savedInstanceState,JSONObject json) {
        initView();
        if(json != null){
            try {
                // If "data" is missing or is not valid JSON, fillData receives null; a null launch
                // JSON also reaches fillData as null.
                json = new JSONObject(json.getString("data"));
            }catch (JSONException e) {
                json = null;
            }
        }

        oriJson = json;
        fillData(json);
    }

    @Override
    public void startActivity(Intent intent) {
        // This form passes null data; org.json's put with a null value drops the key, so the next
        // screen's fillData receives null.
        startActivity(intent,(String) null);
    }

    public void startActivity(Intent intent,String strData) {
        try {
            JSONObject json = new JSONObject(makeStyle(
                    null,0,intent.getStringExtra("title"),
                    "back","返回",
                    intent.getStringExtra("right_icon"), 
                    intent.getStringExtra("right_text")));
            json.put("data", strData);
            intent.putExtra("json", json.toString());
            super.startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_right);
        } catch (JSONException e) {
            // A JSONException while building the style JSON is rethrown unchecked, which aborts
            // the start.
            throw new RuntimeException(e);
        }
    }

    protected abstract void fillData(JSONObject json);

    protected abstract void initView();
}
