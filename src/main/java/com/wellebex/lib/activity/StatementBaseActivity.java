/*
 * Shows subclass-supplied HTML in a WebView with a transparent background, using the same layout
 * and wrapping as StatementActivity. A subclass only has to provide loadStatement.
 */
package com.wellebex.lib.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

public abstract class StatementBaseActivity extends BaseActivity {

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        //添加contentview
        addMainView(R.layout.activity_statement);

        WebView webview = (WebView)findViewById(R.id.webview_statement);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.setBackgroundColor(Color.TRANSPARENT); // 背景透明

        String htmlData = loadStatement();
        if (null != htmlData) {
            webview.loadData("<html><body>"+htmlData+"</body></html>", "text/html; charset=UTF-8", "UTF-8");
        }
    }

    /**
     * Called once from renderContentView. It should return body markup without html or body tags,
     * since those are added around it. Returning null leaves the WebView empty.
     */
    public abstract String loadStatement();
}
