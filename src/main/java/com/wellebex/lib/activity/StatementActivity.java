/*
 * Shows the raw "statement" resource as HTML in a WebView with a transparent background. The
 * resource is read into a string and wrapped in html and body tags. A null string leaves the
 * WebView empty.
 */
package com.wellebex.lib.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.CommonUtils;

import java.io.InputStream;

import org.json.JSONObject;

public class StatementActivity extends BaseActivity {

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        //添加contentview
        addMainView(R.layout.activity_statement);

        WebView webview = (WebView)findViewById(R.id.webview_statement);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // A transparent background lets the layout background show through.
        webview.setBackgroundColor(Color.TRANSPARENT); // 背景透明
        InputStream inputStream = getResources().openRawResource(R.raw.statement);
        String htmlData = CommonUtils.getStringFromStream(inputStream);
        if (null != htmlData) {
            // The MIME type includes the charset so that non-ASCII text displays correctly. The
            // wrapping turns the resource's markup into a full document.
            webview.loadData("<html><body>"+htmlData+"</body></html>", "text/html; charset=UTF-8", "UTF-8");
        }
    }
}
