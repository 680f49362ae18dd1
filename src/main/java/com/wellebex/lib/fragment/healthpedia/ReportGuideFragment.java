/*
 * Shows three HTML snippets from a report-guide record that arrives as a JSON string under the
 * "data" argument. onCreateView parses that string and wraps it in ReportGuideData. Each of
 * description, reference and value that is non-null is loaded into its own WebView, wrapped in a
 * minimal html/body page on a transparent background. If parsing fails, the inflated layout is
 * returned with none of its web views loaded.
 */
package com.wellebex.lib.fragment.healthpedia;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.object.ReportGuideData;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportGuideFragment extends Fragment{

    /**
     * Set only when the argument parses; holds the record whose fields fill the three web views.
     */
    private ReportGuideData mReportGuideData;

    public ReportGuideFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reportguide, container, false);

        Bundle args = getArguments();
        JSONObject data = null;
        // A malformed "data" string throws JSONException, which is only printed, so data stays
        // null and the view is returned empty.
        try {
            data = new JSONObject(args.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(data != null) {
            mReportGuideData = new ReportGuideData(data);
            String str = mReportGuideData.getDescription();
            if(str != null) {
                WebView webview = (WebView)rootView.findViewById(R.id.webview_reportguide_intro);
                webview.getSettings().setDefaultTextEncodingName("utf-8");
                webview.setBackgroundColor(Color.TRANSPARENT);
                // The base URL is null, and UTF-8 is given in both the MIME type and the encoding
                // so non-ASCII text renders; the snippet goes into the body as-is, so its markup
                // is interpreted.
                webview.loadDataWithBaseURL(null, "<html><body>"+str+"</body></html>", "text/html; charset=UTF-8",
                        "UTF-8", null);
            }
            // The same steps repeat for the reference and value fields, each with its own WebView;
            // a null field leaves its view as the layout defines it.
            str = mReportGuideData.getReference();
            if (str != null) {
                WebView webview = (WebView)rootView.findViewById(R.id.webview_reportguide_referencevalue);
                webview.getSettings().setDefaultTextEncodingName("utf-8");
                webview.setBackgroundColor(Color.TRANSPARENT);
                webview.loadDataWithBaseURL(null, "<html><body>" + str + "</body></html>", "text/html; charset=UTF-8",
                        "UTF-8", null);
            }
            str = mReportGuideData.getValue();
            if (str != null) {
                WebView webview = (WebView)rootView.findViewById(R.id.webview_reportguide_meaning);
                webview.getSettings().setDefaultTextEncodingName("utf-8");
                webview.setBackgroundColor(Color.TRANSPARENT);
                webview.loadDataWithBaseURL(null, "<html><body>" + str + "</body></html>", "text/html; charset=UTF-8",
                        "UTF-8", null);
            }
        }

        return rootView;
    }
}
